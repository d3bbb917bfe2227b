package com.cybezo.folderlist.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.AppDataCache;
import com.cybezo.anim.DropdownMenuMaker$OnMenuItemClickedListener;
import com.cybezo.model.user.UserInfo;
import com.cybezo.xmut.R;

class HomeUploadFragment$UploadDelegate$Holder extends RecyclerView.ViewHolder {
    final HomeUploadFragment$UploadDelegate delegate;
    private View createFolderView;
    private View photographView;
    private View yiqixieView;
    private View uploadFileView;
    private View docScanView;

    public HomeUploadFragment$UploadDelegate$Holder(HomeUploadFragment$UploadDelegate obj, View v) {
        super(v);
        this.delegate = obj;
        this.createFolderView = v.findViewById(R.id.upload_folder_create);
        this.photographView = v.findViewById(R.id.upload_photograph);
        this.yiqixieView = v.findViewById(R.id.upload_yiqixie);
        this.uploadFileView = v.findViewById(R.id.upload_file);
        this.docScanView = v.findViewById(R.id.upload_document_scan);
    }

    public void bind(UserInfo userSettingInfo, DropdownMenuMaker$OnMenuItemClickedListener listener) {
        boolean hasYiQiXie = userSettingInfo.isYiQiXieEnable();
        // 0 is View.VISIBLE and 8 is View.GONE.
        this.yiqixieView.setVisibility(hasYiQiXie ? 0 : 8);
        // Scan shows only when yiqixie is off and doc scan is supported. The yiqixie flag comes
        // from the passed user, the scan flag from AppDataCache.
        this.docScanView.setVisibility((hasYiQiXie || !AppDataCache.getCurrentUser().isSupportDocScan()) ? 8 : 0);
        // Listeners are rebuilt on every bind, so a recycled holder always calls the listener
        // passed this time.
        this.createFolderView.setOnClickListener(new HomeUploadFragment$UploadDelegate$Holder$1(this, listener));
        this.photographView.setOnClickListener(new HomeUploadFragment$UploadDelegate$Holder$2(this, listener));
        this.yiqixieView.setOnClickListener(new HomeUploadFragment$UploadDelegate$Holder$3(this, listener));
        this.uploadFileView.setOnClickListener(new HomeUploadFragment$UploadDelegate$Holder$4(this, listener));
        this.docScanView.setOnClickListener(new HomeUploadFragment$UploadDelegate$Holder$5(this, listener));
    }
}
