package com.cybezo.folderlist.folderpage;

import android.view.View;

/**
 * The search row's sort icon: the sort menu.
 */
class CollaberFolderFragment$7 implements View.OnClickListener {
    final CollaberFolderFragment fragment;

    CollaberFolderFragment$7(CollaberFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.itemEventProcesser.showSortMenu(new CollaberFolderFragment$7$1(this));
    }
}
