package com.cybezo.network.helper;

import com.cybezo.coredata.OfflineItemService;
import com.cybezo.coredata.OfflineRecordService;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;

/**
 * Stores the offline items that end: a finished one as the file's offline copy, and every ended
 * one as a row of the offline history. An ended item no longer holds a wait task.
 */
class OfflineHelper$1 implements OnTransferStateChangeListener<OfflineItem> {
    final OfflineHelper helper;

    OfflineHelper$1(OfflineHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onStateChanged(OfflineItem item, Object state, Object data) {
        if (item.isSucceed()) {
            OfflineItemService.getInstance().update(item);
        }
        if (item.isSucceed() || item.isFault()) {
            OfflineRecordService.getInstance().update(new OfflineRecord(item));
        }
        if (item.isSucceed() || item.isFault() || item.isCanceled()) {
            helper.waitTasks.remove(item.getFileItem());
        }
    }
}
