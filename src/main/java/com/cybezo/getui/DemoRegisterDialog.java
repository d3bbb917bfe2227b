/*
 * Shows a two-button prompt, built on a simple dialog layout, that offers registration to a demo
 * user. Cancel only closes the screen. The confirm button sends a logout request and, whether it
 * succeeds or fails, clears the stored session, passes a demo_need_gegister network exception to
 * the application's handler and closes. Every close goes through finish, which resets the
 * application's demoPromptOpen flag and suppresses the exit animation.
 */
package com.cybezo.getui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cybezo.CybezoApplication;
import com.cybezo.baseutils.SimpleObserver;
import com.cybezo.framework.BaseActivity;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.restful.SsoApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

public class DemoRegisterDialog extends BaseActivity {
    @Override
    public String getPageName() {
        return DemoRegisterDialog.class.getSimpleName();
    }

    /**
     * The SimpleObserver does nothing with the result; all the work sits in doFinally. That block
     * runs on the main thread after the request completes, errors or is disposed, so the session
     * is cleared and the exception is raised even when the logout call fails.
     */
    protected void requestDemoRegister() {
        NetEngine.request(SsoApi.logout())
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        NetworkManager.clearSession(getContext());
                        ((CybezoApplication) getApplication()).handleNetworkException(new NetworkException(NetworkException.NetExcep.demo_need_gegister));
                        DemoRegisterDialog.this.finish();
                    }
                })
                .subscribe(new SimpleObserver());
    }

    /**
     * Cancel, back and the confirm flow all end here, so the flag is reset on every path out of
     * the prompt; the 0, 0 transition shows no exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        ((CybezoApplication) getApplication()).demoPromptOpen = false;
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_dialog_layout);
        final TextView contentTV = (TextView) findViewById(R.id.content);
        contentTV.setText(R.string.demo_guid_register_tips);
        findViewById(R.id.sub_content).setVisibility(View.GONE);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setText(getString(R.string.not_for_this_time));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DemoRegisterDialog.this.finish();
            }
        });

        TextView ok = (TextView) findViewById(R.id.ok);
        ok.setText(getString(R.string.register_at_once));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDemoRegister();
            }
        });
    }

    /**
     * Returning false without calling the base method skips Activity's default touch handling,
     * which finishes a window set to close on outside touch, so an outside tap cannot dismiss the
     * prompt that way.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
