/*
 * Callbacks through which the offline presenter reports an offline download's start, fault,
 * success and cancel to a page.
 */
package com.cybezo.folderlist.offline;

import com.cybezo.model.transfer.OfflineItem;

public interface IOfflineEventView {
    void onOfflineStart(OfflineItem offlineItem);

    void onOfflineFault(OfflineItem offlineItem, Exception e);

    void onOfflineSuccess(OfflineItem offlineItem, boolean wasOffline);

    void onOfflineCancel(OfflineItem offlineItem);
}
