package com.cybezo.utils;

import android.util.Log;

/**
 * Debug logging for the app.
 */
public class AppDebug {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
