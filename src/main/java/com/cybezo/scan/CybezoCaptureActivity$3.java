package com.cybezo.scan;

import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.xmut.R;

import taskpoll.execute.TaskBuilder;

/**
 * Shows a loading dialog, then starts a TaskBuilder task for the chosen path. That task's outcome
 * handlers must dismiss the dialog.
 */
class CybezoCaptureActivity$3 implements Runnable {
    final CybezoCaptureActivity activity;
    final String path;

    CybezoCaptureActivity$3(CybezoCaptureActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        LoadingBuilder.builder().setMessage(this.activity.getString(R.string.scaning)).setType(LoadingBuilder.Type.loading).build().show(this.activity.getSupportFragmentManager());
        TaskBuilder.getInstance().execute(new CybezoCaptureActivity$3$1(this));
    }
}
