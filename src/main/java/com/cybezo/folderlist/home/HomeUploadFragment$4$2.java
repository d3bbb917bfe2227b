package com.cybezo.folderlist.home;

import android.view.View;

import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.xmut.R;

/**
 * Handles taps in the yiqixie bottom sheet.
 */
class HomeUploadFragment$4$2 implements MenuItemClickListener {
    final HomeUploadFragment$4 menuListener;

    HomeUploadFragment$4$2(HomeUploadFragment$4 listener) {
        this.menuListener = listener;
    }

    @Override
    public void onMenuItemClick(MenuItemBean item, View view, int position) {
        // Every item is passed to the presenter first; the label checks that follow only choose
        // the analytics event, so other labels are handled but not logged.
        this.menuListener.fragment.presenter.handleUploadMenu((SpaceLocation) null, item.text);
        if (this.menuListener.fragment.getString(R.string.yiqixie_doc).equals(item.text)) {
            AnalysisManager.onEvent(this.menuListener.fragment.getContext(), EventType.FolderMain_create_yiqixie_doc);
        } else if (this.menuListener.fragment.getString(R.string.yiqixie_excel).equals(item.text)) {
            AnalysisManager.onEvent(this.menuListener.fragment.getContext(), EventType.FolderMain_create_yiqixie_xls);
        }
    }
}
