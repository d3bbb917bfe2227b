package com.cybezo.preview.exportfile;

import android.content.DialogInterface;

/**
 * The download error dialog closes the screen.
 */
class FileDownloadActivity$10$1 implements DialogInterface.OnClickListener {
    final FileDownloadActivity$10 task;

    FileDownloadActivity$10$1(FileDownloadActivity$10 task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.task.activity.finish();
    }
}
