package com.cybezo.preview.exportfile;

import android.content.DialogInterface;

/**
 * The no-network dialog after a broken download closes the screen, as the other error dialogs do.
 */
class FileDownloadActivity$2$1 implements DialogInterface.OnClickListener {
    final FileDownloadActivity$2 task;

    FileDownloadActivity$2$1(FileDownloadActivity$2 task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.task.activity.finish();
    }
}
