package com.cybezo.scan;

import com.cybezo.dialog.LoadingBuilder;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Decodes the chosen picture in the background; with no code in it the error overlay shows.
 */
class CybezoCaptureActivity$3$1 extends BaseProcessable<Boolean> {
    final CybezoCaptureActivity$3 parent;

    CybezoCaptureActivity$3$1(CybezoCaptureActivity$3 parent) {
        this.parent = parent;
    }

    @Override
    protected Boolean process(ProcessParam param) {
        return parent.activity.captureFragment.decodeFromPath(parent.path);
    }

    @Override
    protected void onSuccess(ProcessParam param, Boolean decoded) {
        if (decoded) {
            parent.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingBuilder.dismiss(parent.activity.getSupportFragmentManager());
                }
            });
        } else {
            parent.activity.runOnUiThread(new CybezoCaptureActivity$3$1$2(this));
        }
    }
}
