package com.cybezo.folderlist.folderpage;

import android.view.View;

import com.cybezo.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.model.item.BaseItem;

/**
 * The more button: the item's menu.
 */
class CollaberFolderFragment$4 implements FileItemDelegate.OnItemMenuClickListener {
    final CollaberFolderFragment fragment;

    CollaberFolderFragment$4(CollaberFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemMenuClick(BaseItem item, View v) {
        fragment.itemEventProcesser.previewItem(item);
    }
}
