package com.cybezo.network.helper;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.PreviewRecord;
import com.cybezo.utils.SystemHelper;

import java.io.FileNotFoundException;

/**
 * Takes the finished preview copy of the file as its offline copy at localPath.
 */
class OfflineHelper$2 implements Runnable {
    final OfflineHelper helper;
    final FileItem fileItem;
    final PreviewType.Category category;
    final String localPath;

    OfflineHelper$2(OfflineHelper helper, FileItem fileItem, PreviewType.Category category, String localPath) {
        this.helper = helper;
        this.fileItem = fileItem;
        this.category = category;
        this.localPath = localPath;
    }

    @Override
    public void run() {
        OfflineItem item = helper.findRecord(fileItem, category);
        if (item == null) {
            return;
        }
        PreviewRecord preview = PreviewFileHelper.getInstance().findRecord(fileItem, category);
        try {
            if (preview == null || !SystemHelper.fileExists(preview.fileSaveIn)) {
                throw new FileNotFoundException("No preview copy of file " + fileItem.getItemId());
            }
            SystemHelper.copyFile(preview.fileSaveIn, localPath);
            item.onOfflineSuccess(localPath);
        } catch (Exception e) {
            item.onException(e);
        }
    }
}
