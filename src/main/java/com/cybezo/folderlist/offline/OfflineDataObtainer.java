/*
 * Loads the stored offline items, deletes the ones whose file is missing or in the trash, and
 * shows the rest in the list view with the most recently updated first. obtainData runs
 * loadOfflineItems. onDataObtained casts the delivered object to a list and passes it to
 * sortAndDisplay. That method sorts the list in place with the sorter built in the constructor,
 * then posts to the UI thread to hide the loading state and show the items.
 */
package com.cybezo.folderlist.offline;

import com.cybezo.coredata.OfflineItemService;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.dataObtainer.TaskDataObtainer;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.sort.Sort;
import com.cybezo.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfflineDataObtainer extends TaskDataObtainer {
    IOfflineListView listView;
    private Sort<OfflineItem> sorter;

    public OfflineDataObtainer(BasePageInterface pageInterface, IOfflineListView listView) {
        super(pageInterface);
        this.listView = listView;
        this.sorter = new Sort() {
            // Newest update time first
            public int compareByUpdateTime(OfflineItem offlineItem1, OfflineItem offlineItem2) {
                // Returns -1 when the first item has the larger update time, so newer items sort
                // first: times 5 and 3 give -1 and 5 comes before 3, and equal times give 0.
                return offlineItem1.getUpdateTime() > offlineItem2.getUpdateTime() ? -1 : offlineItem1.getUpdateTime() == offlineItem2.getUpdateTime() ? 0 : 1;
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByUpdateTime((OfflineItem) lhs, (OfflineItem) rhs);
            }
        };
    }

    public List<OfflineItem> loadOfflineItems() {
        List<OfflineItem> offlineItems = OfflineItemService.getInstance().findAll();
        final List<Long> removeOfflineItemIds = new ArrayList<>();
        // Items without a file or whose file is in the trash are removed from the offline store
        final List<OfflineItem> newOfflineItems = CollectionUtils.filter(offlineItems, new CollectionUtils.Filter<OfflineItem>() {
            @Override
            public boolean accept(OfflineItem e) {
                // Null entries are dropped but not deleted, since they carry no id to remove.
                if (e == null) {
                    return false;
                }

                if (e.fileItem != null && !e.fileItem.in_trash) {
                    return true;
                }

                // Rejected ids are only collected here, so every rejected item is removed in one
                // batch delete after filtering.
                removeOfflineItemIds.add(e.file_id);
                return false;
            }
        });

        // A load with no rejected items makes no delete call.
        if (!removeOfflineItemIds.isEmpty()) {
            OfflineItemService.getInstance().deleteByIds(removeOfflineItemIds);
        }
        return newOfflineItems;
    }

    @Override
    public void onDataObtained(boolean isCache, Object object) {
        List<OfflineItem> items = (List<OfflineItem>) object;
        sortAndDisplay(isCache, items);
    }

    public void sortAndDisplay(boolean isCache, final List<OfflineItem> items) {
        // The caller's list is reordered in place, and that same list object is what the view
        // receives.
        Collections.sort(items, sorter.asComparator());
        pageInterface.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.hideLoading();
                listView.showOfflineItems(items);
            }
        });
    }

    public List<OfflineItem> loadCachedItems() {
        return null;
    }

    @Override
    public Object obtainCacheData() {
        return loadCachedItems();
    }

    @Override
    public Object obtainData() {
        return loadOfflineItems();
    }
}
