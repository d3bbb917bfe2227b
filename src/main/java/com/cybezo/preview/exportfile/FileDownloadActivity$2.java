package com.cybezo.preview.exportfile;

import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.xmut.R;

/**
 * Does nothing if the screen is inactive or finishing, and without a fileItem it only updates the
 * UI. A download still running for this file and URL is cancelled, and the no-network dialog is
 * shown.
 */
class FileDownloadActivity$2 implements Runnable {
    final FileDownloadActivity activity;

    FileDownloadActivity$2(FileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.isActive() && !this.activity.isFinishing()) {
            if (this.activity.fileItem == null) {
                this.activity.finishDownloadUi();
                return;
            }
            FileDownloadManager manager = FileDownloadManager.getInstance();
            if (manager.isDownloading(this.activity.fileItem, this.activity.downloadUrl)) {
                manager.cancelDownload(this.activity.fileItem, this.activity.downloadUrl);
                this.activity.dismissDialogs();
                this.activity.buildAlertDialog(this.activity.getString(R.string.tips), this.activity.getString(R.string.ok), null, DialogBuilder.ALERT_TYPE.ERROR, this.activity.getString(R.string.no_network_available_to_download), new FileDownloadActivity$2$1(this)).show(this.activity.getSupportFragmentManager(), "no_enough_rom-tips");
            }
        }
    }
}
