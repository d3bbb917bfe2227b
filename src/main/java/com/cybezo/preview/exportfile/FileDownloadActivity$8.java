package com.cybezo.preview.exportfile;

/**
 * Starts the manager download for this fileItem, save name and URL. Events go to
 * FileDownloadActivity$8$1.
 */
class FileDownloadActivity$8 implements Runnable {
    final FileDownloadActivity activity;
    final String saveName;
    final String savePath;

    FileDownloadActivity$8(FileDownloadActivity activity, String str, String str2) {
        this.activity = activity;
        this.saveName = str;
        this.savePath = str2;
    }

    @Override
    public void run() {
        FileDownloadManager.getInstance().download(this.activity.fileItem, this.saveName, this.activity.downloadUrl, new FileDownloadActivity$8$1(this));
    }
}
