package com.cybezo.scan.qrd;

import android.graphics.Bitmap;

/**
 * Hears the text the scanner read, with the picture it was read from (null from the camera).
 */
public interface OnCaptureCallback {
    void a(String result, Bitmap bitmap);
}
