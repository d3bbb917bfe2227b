package com.cybezo.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;

import java.nio.charset.StandardCharsets;

/**
 * Reads the broadcasts of the Getui (Gexin) push service: the broadcast action is named after the
 * app id in the manifest meta-data PUSH_APPID; a client id broadcast gives the device's push
 * token, a message broadcast carries the payload.
 */
public class GexinPush {
    static final int GET_MSG_DATA = 10001;
    static final int GET_CLIENTID = 10002;

    public static String getPushAction(Context context) {
        String appId = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("PUSH_APPID") != null) {
                appId = info.metaData.getString("PUSH_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "com.igexin.sdk.action." + appId;
    }

    public static void handlePushIntent(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        switch (extras.getInt("action")) {
            case GET_CLIENTID:
                SettingProvider.savePushToken(extras.getString("clientid"));
                break;
            case GET_MSG_DATA:
                byte[] payload = extras.getByteArray("payload");
                if (payload != null) {
                    AppDebug.debug("GexinPush", "push message: " + new String(payload, StandardCharsets.UTF_8));
                }
                break;
            default:
                break;
        }
    }
}
