package com.cybezo.folderlist.browser;

import java.util.List;

/**
 * Posted by onDataReceived: replaces the adapter contents, then reports the load as a first page, empty
 * or not according to the adapter.
 */
class NoPermissionFolderFragment$2$1 implements Runnable {
    final NoPermissionFolderFragment$2 owner;
    final List items;

    NoPermissionFolderFragment$2$1(NoPermissionFolderFragment$2 noPermissionFolderFragment$2, List list) {
        super();
        this.owner = noPermissionFolderFragment$2;
        this.items = list;
    }

    @Override
    public void run() {
        this.owner.fragment.listAdapter.setItems(items, false);
        this.owner.fragment.onLoadComplete(true, this.owner.fragment.listAdapter.isEmpty());
    }
}
