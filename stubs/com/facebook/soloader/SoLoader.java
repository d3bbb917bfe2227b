/*
 * Stand-in for Facebook's SoLoader library: it loads the native libraries that the real Conceal
 * needs. The Conceal stand-in here does its work in Java (javax.crypto), so there is nothing to
 * load and init does nothing.
 */
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
