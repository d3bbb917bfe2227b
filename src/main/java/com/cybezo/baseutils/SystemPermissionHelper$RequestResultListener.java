package com.cybezo.baseutils;

/**
 * Told whether the permission asked for is granted.
 */
public interface SystemPermissionHelper$RequestResultListener {
    void onPermissionResult(boolean granted);
}
