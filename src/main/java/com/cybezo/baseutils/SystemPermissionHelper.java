package com.cybezo.baseutils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The camera permission taking photos and scans need: granted goes on at once; otherwise the
 * system asks the user and the listener hears false (the user taps again once granted).
 */
public class SystemPermissionHelper {
    private static final int REQUEST_CAMERA = 7001;

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, SystemPermissionHelper$RequestResultListener listener) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionResult(true);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            listener.onPermissionResult(false);
        }
    }
}
