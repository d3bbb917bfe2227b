package com.cybezo.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cybezo.AppDataCache;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.framework.BaseActivity;
import com.cybezo.json.JSON;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.webframe.callback.OnJsLoadSuccessWithContext;

/**
 * The result of an account page (change email or phone, PC sign-in): when the page reports
 * success the account is read again from the server (reloadAccount), the user is told, and the
 * page closes. Runs on the JavaScript bridge thread.
 */
abstract class AccountPageCallback extends OnJsLoadSuccessWithContext {
    private final BaseActivity activity;
    private final boolean reloadAccount;

    AccountPageCallback(BaseActivity activity, boolean reloadAccount) {
        super(activity);
        this.activity = activity;
        this.reloadAccount = reloadAccount;
    }

    protected abstract String getSuccessMessage();

    @Override
    public void onJsLoaded(String result) {
        DataTypes.SimpleResponse response = TextUtils.isEmpty(result) ? null : JSON.fromJson(result, DataTypes.SimpleResponse.class);
        if (response == null || !response.success) {
            return;
        }
        try {
            if (reloadAccount) {
                UserInfo info = NetEngine.request(UserApi.getAccountInfo()).execute();
                AppDataCache.setCurrentUser(info);
                // Handed back to the profile that opened the page (MyUserInfoFragment).
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("user", info));
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageToast.show(activity, getSuccessMessage());
                    activity.finish();
                }
            });
        } catch (final NetworkException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.handleException(e);
                }
            });
        }
    }
}
