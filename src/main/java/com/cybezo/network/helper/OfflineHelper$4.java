package com.cybezo.network.helper;

import com.cybezo.listfilter.FilterList;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.OfflineItem;

/**
 * Requires the offline items of the file.
 */
class OfflineHelper$4 implements FilterList.Filter<OfflineItem> {
    final FileItem fileItem;

    OfflineHelper$4(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    @Override
    public boolean isRequired(OfflineItem item) {
        return item.file_id == fileItem.getItemId();
    }
}
