package com.cybezo.preview.exportfile;

import android.content.DialogInterface;

/**
 * The progress dialog's button cancels this file and URL's download, then closes the dialog.
 */
class FileDownloadActivity$7 implements DialogInterface.OnClickListener {
    final FileDownloadActivity activity;

    FileDownloadActivity$7(FileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FileDownloadManager.getInstance().cancelDownload(this.activity.fileItem, this.activity.downloadUrl);
        this.activity.finishDownloadUi();
        dialog.dismiss();
    }
}
