package com.cybezo.folderlist.home;

import android.view.View;

import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.xmut.R;

/**
 * Handles taps in the photo bottom sheet opened from the photograph entry of the home upload menu.
 */
class HomeUploadFragment$4$1 implements MenuItemClickListener {
    final HomeUploadFragment$4 menuListener;

    HomeUploadFragment$4$1(HomeUploadFragment$4 listener) {
        this.menuListener = listener;
    }

    @Override
    public void onMenuItemClick(MenuItemBean item, View view, int position) {
        // Every item goes to the presenter by its label; the checks below only pick an analytics
        // event, and a label matching none logs nothing.
        this.menuListener.fragment.presenter.handleUploadMenu((SpaceLocation) null, item.text);
        if (this.menuListener.fragment.getString(R.string.take_photo).equals(item.text)) {
            AnalysisManager.onEvent(this.menuListener.fragment.getContext(), EventType.FolderMain_take_photo);
        } else if (this.menuListener.fragment.getString(R.string.photo).equals(item.text)) {
            AnalysisManager.onEvent(this.menuListener.fragment.getContext(), EventType.FolderMain_upload_photo);
        } else if (this.menuListener.fragment.getString(R.string.scan).equals(item.text)) {
            AnalysisManager.onEvent(this.menuListener.fragment.getContext(), EventType.FolderMain_upload_document_scan);
        }
    }
}
