package com.cybezo.security;

import android.content.Context;

/**
 * Passwords of the app's encrypted local stores, derived from a seed and the app's package so
 * they stay the same across starts.
 */
public class Cat {
    public static String getPassword(Context context, String seed) {
        return SecurityUtils.hash(context.getPackageName() + ":" + seed);
    }
}
