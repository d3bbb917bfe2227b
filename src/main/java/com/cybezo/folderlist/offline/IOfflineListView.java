package com.cybezo.folderlist.offline;

import com.cybezo.model.transfer.OfflineItem;

import java.util.List;

/**
 * The downloaded-files page as OfflineDataObtainer sees it; called on the UI thread.
 */
public interface IOfflineListView {
    void hideLoading();

    void showOfflineItems(List<OfflineItem> items);
}
