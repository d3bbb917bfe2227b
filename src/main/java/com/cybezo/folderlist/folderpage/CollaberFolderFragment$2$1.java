package com.cybezo.folderlist.folderpage;

import com.cybezo.model.item.BaseItem;

import java.util.List;

/**
 * Shows the received items in place of the list.
 */
class CollaberFolderFragment$2$1 implements Runnable {
    final CollaberFolderFragment$2 owner;
    final List<BaseItem> items;

    CollaberFolderFragment$2$1(CollaberFolderFragment$2 owner, List<BaseItem> items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        owner.fragment.listAdapter.setItems(items, true);
    }
}
