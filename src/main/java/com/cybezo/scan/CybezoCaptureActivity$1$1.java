package com.cybezo.scan;

import android.net.Uri;

import com.cybezo.router.RouterManager;
import com.cybezo.xmut.R;

/**
 * If the router accepts the scanned text as a URI, the activity closes. Otherwise the scanner
 * shows a cannot-decode message.
 */
class CybezoCaptureActivity$1$1 implements Runnable {
    final CybezoCaptureActivity$1 parent;
    final String path;

    CybezoCaptureActivity$1$1(CybezoCaptureActivity$1 parent, String path) {
        this.parent = parent;
        this.path = path;
    }

    @Override
    public void run() {
        if(RouterManager.handleQrScanUri(this.parent.activity, Uri.parse(this.path))) {
            this.parent.activity.supportFinishAfterTransition();
        } else {
            this.parent.activity.captureFragment.showInvalidCapture(this.parent.activity.getString(R.string.cannot_decode_qrrecord));
        }

    }
}
