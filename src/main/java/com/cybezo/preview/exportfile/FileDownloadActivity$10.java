package com.cybezo.preview.exportfile;

import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.xmut.R;

/**
 * Shows the chosen failure message on the UI thread under the "downloadFailed-tips" tag, after
 * closing the other dialogs.
 */
class FileDownloadActivity$10 implements Runnable {
    final FileDownloadActivity activity;
    final StringBuilder sb;

    FileDownloadActivity$10(FileDownloadActivity activity, StringBuilder stringBuilder) {
        this.activity = activity;
        this.sb = stringBuilder;
    }

    @Override
    public void run() {
        this.activity.dismissDialogs();
        this.activity.buildAlertDialog(this.activity.getString(R.string.tips), this.activity.getString(R.string.ok), null, DialogBuilder.ALERT_TYPE.ERROR, this.sb.toString(), new FileDownloadActivity$10$1(this)).show(this.activity.getSupportFragmentManager(), "downloadFailed-tips");
    }
}
