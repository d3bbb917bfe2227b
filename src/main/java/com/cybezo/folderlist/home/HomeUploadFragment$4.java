package com.cybezo.folderlist.home;

import android.view.View;

import com.cybezo.AppDataCache;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.anim.DropdownMenuMaker$OnMenuItemClickedListener;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.UploadType;
import com.cybezo.xmut.R;

/**
 * Dispatches home upload menu taps by comparing the label with localized strings; the index is
 * ignored, so every caller must pass the exact resource text.
 */
class HomeUploadFragment$4 implements DropdownMenuMaker$OnMenuItemClickedListener {
    final HomeUploadFragment fragment;

    HomeUploadFragment$4(HomeUploadFragment homeUploadFragment) {
        this.fragment = homeUploadFragment;
    }

    @Override
    public void onMenuItemClicked(View view, int index, String menuString) {
        // Cast on every tap, even for branches that never use it, so the fragment must be hosted
        // by a BaseActivity.
        BaseActivity activity = (BaseActivity) this.fragment.getContext();
        if (this.fragment.getString(R.string.create_folder).equals(menuString)) {
            this.fragment.presenter.createFolder(null, true);
            AnalysisManager.onEvent(this.fragment.getContext(), EventType.FolderMain_create_newfolder);
        } else if (this.fragment.getString(R.string.menu_photo).equals(menuString)) {
            // This branch logs before starting the upload, unlike the select and file branches,
            // which log after.
            AnalysisManager.onEvent(this.fragment.getContext(), EventType.FolderMain_take_photo);
            FileUploadPresenter.startThirdPartyUpload(this.fragment);
        } else if (this.fragment.getString(R.string.menu_photo_select).equals(menuString)) {
            FileUploadPresenter.startSingleUpload((BasePageInterface) this.fragment, (SpaceLocation) null, (UploadFileBeen) null, UploadType.image);
            AnalysisManager.onEvent(this.fragment.getContext(), EventType.FolderMain_upload_photo);
        } else if (this.fragment.getString(R.string.uploadfile).equals(menuString)) {
            FileUploadPresenter.startSingleUpload((BasePageInterface) this.fragment, (SpaceLocation) null, (UploadFileBeen) null, UploadType.allfiles);
            AnalysisManager.onEvent(this.fragment.getContext(), EventType.FolderMain_upload_other_file);
        } else if (this.fragment.getString(R.string.photograph).equals(menuString)) {
            // The photo sheet's items depend on whether the current user has yiqixie enabled.
            BottomSlidingNewDialog photoSelectDialog = new SlidingMenuFactory(this.fragment.getContext()).createPhotoMenuDialog(AppDataCache.getCurrentUser().isYiQiXieEnable());
            photoSelectDialog.setOnMenuItemClickListener(new HomeUploadFragment$4$1(this));
            photoSelectDialog.showDialog(activity, this.fragment.getString(R.string.photo));
        } else if (this.fragment.getString(R.string.yiqixie).equals(menuString)) {
            BottomSlidingNewDialog yiqixieDialog = new SlidingMenuFactory(this.fragment.getContext()).createYiqixieMenuDialog();
            yiqixieDialog.setOnMenuItemClickListener(new HomeUploadFragment$4$2(this));
            yiqixieDialog.showDialog(activity, this.fragment.getString(R.string.yiqixie));
        } else if (this.fragment.getString(R.string.scan).equals(menuString)) {
            AnalysisManager.onEvent(this.fragment.getContext(), EventType.FolderMain_upload_document_scan);
            // Scan goes straight to the presenter with the same label the photo sheet would send.
            // A label matching no branch does nothing.
            this.fragment.presenter.handleUploadMenu((SpaceLocation) null, menuString);
        }
    }
}
