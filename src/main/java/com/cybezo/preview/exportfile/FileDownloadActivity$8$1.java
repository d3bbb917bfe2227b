package com.cybezo.preview.exportfile;

import java.io.File;

/**
 * Receives the manager's download events for one startDownload call. Progress updates are passed
 * to the UI thread.
 */
class FileDownloadActivity$8$1 implements FileDownloadManager.CallBack {
    final FileDownloadActivity$8 task;

    FileDownloadActivity$8$1(FileDownloadActivity$8 task) {
        this.task = task;
    }

    @Override
    public void onCancel() {
        this.task.activity.finishDownloadUi();
        this.task.activity.downloaded = false;
    }

    @Override
    public void onProgress(long total, long progress) {
        this.task.activity.runOnUiThread(new FileDownloadActivity$8$1$1(this, progress, total));
    }

    @Override
    public void onFailure(Exception e) {
        FileDownloadActivity.access$2700(this.task.activity, e);
        this.task.activity.downloaded = false;
    }

    @Override
    public void onSuccess(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            Record record = new Record();
            record.id = this.task.activity.fileItem.id;
            record.file_version_key = this.task.activity.fileItem.getFile_version_key();
            record.name = this.task.activity.fileItem.name;
            record.save_name = file.getName();
            record.modify_time = file.lastModified();
            record.url = this.task.activity.downloadUrl;
            FileDownloadManager.getInstance().saveRecord(record);
            FileDownloadActivity.access$2800(this.task.activity, filePath);
            this.task.activity.downloaded = true;
        }
    }
}
