package com.cybezo.baseutils;

import android.content.Context;

/**
 * Addresses of files bundled in the app's assets.
 */
public class AssetUtils {
    /**
     * The address an image loader reads the asset file from.
     */
    public static String getAssetUri(Context context, String fileName) {
        return "file:///android_asset/" + fileName;
    }
}
