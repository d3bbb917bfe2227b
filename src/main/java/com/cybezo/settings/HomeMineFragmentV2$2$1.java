package com.cybezo.settings;

import com.cybezo.AppDataCache;
import com.cybezo.CybezoRedirector;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Fetches the account for the profile row while the loading dialog shows; on success it caches
 * the user, closes the dialog and opens the profile. Errors go to the fragment, which closes the
 * dialog.
 */
class HomeMineFragmentV2$2$1 extends BaseProcessable<UserInfo> {
    final HomeMineFragmentV2$2 listener;

    HomeMineFragmentV2$2$1(HomeMineFragmentV2$2 listener) {
        this.listener = listener;
    }

    @Override
    protected UserInfo process(ProcessParam param) {
        try {
            return NetEngine.request(UserApi.getAccountInfo()).execute();
        } catch (NetworkException e) {
            listener.fragment.handleException(e);
            return null;
        }
    }

    @Override
    protected void onSuccess(ProcessParam param, UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        AppDataCache.setCurrentUser(userInfo);
        LoadingBuilder.dismiss(listener.fragment.getSupportFragmentManager());
        if (listener.fragment.getActivity() != null) {
            CybezoRedirector.toUserDetail(listener.fragment, userInfo, true);
        }
    }
}
