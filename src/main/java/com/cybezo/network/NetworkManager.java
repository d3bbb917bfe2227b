/*
 * Static session helpers. The in-memory auth token lives in BaseHttpCall, while the saved token
 * and the keep-login preference live in SettingProvider. Every token change is also passed on to
 * NetUtils.
 */
package com.cybezo.network;

import android.content.Context;

import com.cybezo.AppDataCache;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.base.BaseHttpCall;
import com.cybezo.utils.SettingProvider;

/**
 * 直接访问存储相关信息，提供处理这些信息的方法
 */
public final class NetworkManager {

    public static String appKey = "YOUR_APP_KEY";


    public static String getAuthToken() {
        return BaseHttpCall.getAuthToken();
    }
    /**
     * 退出登录
     */
    public static void clearSession(Context context) {
        // Clears share-link credentials, the in-memory and saved tokens, and the cookies, so no
        // later request carries the old session.
        NetUtils.clearShareLinkCredentials();
        setAuthToken((String) null);
        SettingProvider.saveAuthInfo(null, null, 0);
        CybezoOkHttpClient.clearCookies(context);
    }

    /**
     * 保存token
     */
    public static void setAuthToken(String token) {
        BaseHttpCall.setAuthToken(token);
        NetUtils.refreshAuthToken();
    }

    public static void loadAuthToken() {
        // Fills only an empty in-memory token from storage; a token that is already set is kept.
        if (getAuthToken() == null) {
            setAuthToken(SettingProvider.getAuthToken());
        }
    }


    /**
     * 是否登录
     */
    public static boolean isLoggedIn() {
        boolean isKeepLoginState = SettingProvider.isKeepLoginState();
        // With keep-login on, every call reloads the saved token into memory. A user counts as
        // logged in only with a non-empty token and a cached current user.
        if (isKeepLoginState) {
            setAuthToken(SettingProvider.getAuthToken());
        }
        String auth = getAuthToken();
        UserInfo user = AppDataCache.getCurrentUser();

        return auth != null && !"".equals(auth) && user != null;
    }
}
