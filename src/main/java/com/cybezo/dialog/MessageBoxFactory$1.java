package com.cybezo.dialog;

import com.cybezo.AppDataCache;
import com.cybezo.CybezoApplication;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;

import io.reactivex.functions.Action;

/**
 * Forwards the failed-authentication exception to the application.
 */
final class MessageBoxFactory$1 implements Action {
    final NetworkException exception;
    final BaseActivity activity;

    MessageBoxFactory$1(NetworkException exception, BaseActivity activity) {
        this.exception = exception;
        this.activity = activity;
    }

    @Override
    public void run() throws Exception {
        NetworkException exception1 = this.exception;
        UserInfo userInfo = AppDataCache.getCurrentUser();
        // Demo users get the demo-specific exception type instead of the original one.
        if(userInfo != null && userInfo.is_demo_user()) {
            exception1 = new NetworkException(NetworkException.NetExcep.demo_aentication_failed);
        }

        ((CybezoApplication)(CybezoApplication)this.activity.getApplication()).handleNetworkException(exception1);
    }
}
