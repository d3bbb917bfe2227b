package com.cybezo.utils;

import android.util.Log;

import com.cybezo.BuildConfig;

/**
 * Debug logging for the app. Debug messages are written only outside release mode; errors are
 * always written.
 */
public class AppDebug {
    /**
     * Release mode unless the build is a debug or develop-debug build.
     */
    private static final boolean releaseMode = !(BuildConfig.DEBUG || BuildConfig.DEVELOP_DEBUG);

    public static boolean isReleaseMode() {
        return releaseMode;
    }

    public static void debug(String tag, String msg) {
        if (!releaseMode) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
