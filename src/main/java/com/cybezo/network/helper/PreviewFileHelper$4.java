package com.cybezo.network.helper;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.PreviewRecord;
import com.cybezo.utils.SystemHelper;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Copies the offline copy of the file into previewDir and finishes the preview record with it.
 */
class PreviewFileHelper$4 extends BaseProcessable<Object> {
    final PreviewFileHelper helper;
    final String offlinePath;
    final String previewPath;
    final FileItem fileItem;
    final PreviewType.Category category;

    PreviewFileHelper$4(PreviewFileHelper helper, String offlinePath, String previewPath, FileItem fileItem, PreviewType.Category category) {
        this.helper = helper;
        this.offlinePath = offlinePath;
        this.previewPath = previewPath;
        this.fileItem = fileItem;
        this.category = category;
    }

    @Override
    protected Object process(ProcessParam param) throws Exception {
        PreviewRecord record = helper.findRecord(fileItem, category);
        try {
            SystemHelper.copyFile(offlinePath, previewPath);
            if (record != null) {
                record.onOfflineSuccess(previewPath);
            }
        } catch (Exception e) {
            if (record != null) {
                record.onException(e);
            }
        }
        return null;
    }
}
