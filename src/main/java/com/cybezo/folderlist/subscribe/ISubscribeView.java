package com.cybezo.folderlist.subscribe;

import com.cybezo.model.item.BaseItem;

/**
 * Told when an item was subscribed (followed) or unsubscribed.
 */
public interface ISubscribeView {
    void onSubscribeChanged(BaseItem item, boolean subscribeFolder);
}
