package com.cybezo.scan;

import android.graphics.Bitmap;

import com.cybezo.scan.qrd.OnCaptureCallback;

/**
 * The scanner read a text: the router is asked on the UI thread.
 */
class CybezoCaptureActivity$1 implements OnCaptureCallback {
    final CybezoCaptureActivity activity;

    CybezoCaptureActivity$1(CybezoCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String result, Bitmap bitmap) {
        activity.runOnUiThread(new CybezoCaptureActivity$1$1(this, result));
    }
}
