package com.cybezo.folderlist.callback;

import com.cybezo.model.item.BaseItem;

/**
 * A page showing items, told when items were changed, created or deleted elsewhere.
 */
public interface IItemEventUpdate {
    void onItemsUpdated(BaseItem... items);

    void onItemsAdded(BaseItem... items);

    void onItemsDeleted(BaseItem... items);
}
