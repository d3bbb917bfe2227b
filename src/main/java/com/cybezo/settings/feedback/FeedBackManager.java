package com.cybezo.settings.feedback;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cybezo.AppDataCache;
import com.cybezo.model.user.UserInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a feedback report carries besides the user's words: who sends it, from which app version
 * and device. initDefault fills it in when the main screen opens.
 */
public class FeedBackManager {
    private static final FeedBackManager instance = new FeedBackManager();

    private final Map<String, String> defaults = new LinkedHashMap<>();

    public static FeedBackManager getInstance() {
        return instance;
    }

    public void initDefault(Context context) {
        UserInfo user = AppDataCache.getCurrentUser();
        if (user != null) {
            defaults.put("contact", user.getLogin());
        }
        try {
            defaults.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        defaults.put("device", Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
    }
}
