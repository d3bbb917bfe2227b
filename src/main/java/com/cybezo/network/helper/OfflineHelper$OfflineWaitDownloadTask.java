/*
 * Holds back a task until the preview copy of one file and category is done. process polls
 * PreviewFileHelper's record every 500 ms on the task pool thread, then runs the Runnable given
 * through setDoTask, which must be set before the task executes.
 */
package com.cybezo.network.helper;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.PreviewRecord;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Waits until the preview copy of the file has ended, then runs its task.
 */
class OfflineHelper$OfflineWaitDownloadTask extends BaseProcessable<Object> {
    final OfflineHelper helper;
    final FileItem fileItem;
    final PreviewType.Category category;
    private Runnable doTask;

    OfflineHelper$OfflineWaitDownloadTask(OfflineHelper helper, FileItem fileItem, PreviewType.Category category) {
        this.helper = helper;
        this.fileItem = fileItem;
        this.category = category;
    }

    void setDoTask(Runnable doTask) {
        this.doTask = doTask;
    }

    @Override
    protected Object process(ProcessParam param) throws Exception {
        PreviewRecord record;
        // Exits once no record is found or the found one has succeeded, so a file that has no
        // record runs the task at once.
        while ((record = PreviewFileHelper.getInstance().findRecord(fileItem, category)) != null
                && !record.isSucceed()) {
            Thread.sleep(500);
        }
        doTask.run();
        return null;
    }
}
