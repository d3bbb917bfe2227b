package com.cybezo.folderlist.folderpage;

import android.view.View;

import com.cybezo.folderlist.adapters.delegates.FileItemDelegate;

/**
 * A long press on a row starts select mode.
 */
class CollaberFolderFragment$5 implements FileItemDelegate.OnMultiSelectListener {
    final CollaberFolderFragment fragment;

    CollaberFolderFragment$5(CollaberFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMultiSelect(View view, int position) {
        fragment.multiSelectPresenter.setSelectMode(true);
    }
}
