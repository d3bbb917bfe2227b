package com.cybezo.preview.exportfile;

import android.content.DialogInterface;

class FileDownloadActivity$6 implements DialogInterface.OnClickListener {
    final FileDownloadActivity activity;

    FileDownloadActivity$6(FileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // -1 is DialogInterface.BUTTON_POSITIVE. handleIntent passes a null dialog with that
        // value, so only the positive branch can get null.
        if (i == -1) {
            FileDownloadActivity.access$2900(this.activity, false);
        } else {
            dialogInterface.dismiss();
            this.activity.finish();
        }
    }
}
