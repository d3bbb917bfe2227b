package com.cybezo.scan;

import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.xmut.R;

/**
 * Failure path of the image decode task. It dismisses the loading dialog first, then shows the
 * error overlay on the scanner.
 */
class CybezoCaptureActivity$3$1$2 implements Runnable {
    final CybezoCaptureActivity$3$1 wrapper;

    CybezoCaptureActivity$3$1$2(CybezoCaptureActivity$3$1 wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        LoadingBuilder.dismiss(this.wrapper.parent.activity.getSupportFragmentManager());
        this.wrapper.parent.activity.captureFragment.showInvalidCapture(this.wrapper.parent.activity.getString(R.string.no_invalid_qrdcord));
    }
}
