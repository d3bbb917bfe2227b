/*
 * Lets the user send a name and ID number for real-name verification. submit shows a loading
 * dialog and sends both trimmed values. On success it fetches the account again, caches it as the
 * current user and finishes with RESULT_OK. On failure it shows the error and keeps the page open.
 * Both callbacks post their UI work with runOnUiThread before closing the dialog or finishing.
 */
package com.cybezo.security.realname;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cybezo.AppDataCache;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

/**
 * Sends the name and ID number for the real-name verification; once sent, the account (with its
 * new status) is reloaded and the page answers RESULT_OK (request 35).
 */
public class RealNameVerifyActivity extends BaseActionBarActivity {
    private EditText nameView;
    private EditText numberView;

    @Override
    public String getPageName() {
        return RealNameVerifyActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_verify);
        nameView = (EditText) findViewById(R.id.identity_name);
        numberView = (EditText) findViewById(R.id.identity_number);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public boolean setupActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.real_name_title_for_person)).setBackVisible(true).build());
        return true;
    }

    void submit() {
        LoadingBuilder.builder().setMessage(getString(R.string.submiting)).build().show(getSupportFragmentManager());
        // Both fields are sent with no local check beyond trimming, so empty input still goes out.
        NetEngine.request(UserApi.verifyIdentity(nameView.getText().toString().trim(), numberView.getText().toString().trim(), ""))
                .enqueue(new NetCallBack<DataTypes.UserIdentityResponse>() {
                    @Override
                    public void onSuccess(DataTypes.UserIdentityResponse result) {
                        UserInfo user = null;
                        try {
                            // The account is fetched with a blocking execute inside the success
                            // callback, and the UI work is posted afterwards.
                            user = NetEngine.request(UserApi.getAccountInfo()).execute();
                        } catch (NetworkException e) {
                            // A failed reload still counts as a sent verification: account stays
                            // null, the cached user is left unchanged, and the page still finishes
                            // with RESULT_OK.
                            handleException(e);
                        }
                        final UserInfo account = user;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingBuilder.dismiss(getSupportFragmentManager());
                                if (account != null) {
                                    // Only a freshly loaded account replaces the cached user, so
                                    // callers read the new verification status from it.
                                    AppDataCache.setCurrentUser(account);
                                }
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final NetworkException exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingBuilder.dismiss(getSupportFragmentManager());
                                // The page stays open with its fields kept, so the user can
                                // correct them and submit again.
                                showToast(exception.getMessage());
                            }
                        });
                    }
                });
    }
}
