package com.cybezo.preview.exportfile;

/**
 * Shows the download's progress in the progress dialog.
 */
class FileDownloadActivity$8$1$1 implements Runnable {
    final FileDownloadActivity$8$1 callback;
    final long progress;
    final long total;

    FileDownloadActivity$8$1$1(FileDownloadActivity$8$1 callback, long progress, long total) {
        this.callback = callback;
        this.progress = progress;
        this.total = total;
    }

    @Override
    public void run() {
        if (this.callback.task.activity.progressHolder != null) {
            this.callback.task.activity.progressHolder.updateProgress(this.progress, this.total);
        }
    }
}
