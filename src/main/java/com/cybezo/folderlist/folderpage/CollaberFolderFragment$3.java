package com.cybezo.folderlist.folderpage;

import android.view.View;

import com.cybezo.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.model.item.BaseItem;

class CollaberFolderFragment$3 implements FileItemDelegate.OnItemClickListener {
    final CollaberFolderFragment fragment;

    CollaberFolderFragment$3(CollaberFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(BaseItem item, View view, int position) {
        fragment.itemEventProcesser.onItemClicked(view, position, item);
    }
}
