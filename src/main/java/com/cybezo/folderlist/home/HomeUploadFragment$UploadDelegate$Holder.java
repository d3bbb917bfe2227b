/*
 * Builds one list row of upload actions. The holder finds five action views once. bind then shows
 * or hides two of them from user settings and attaches a click handler to each. Every handler
 * forwards to the same menu listener with a fixed index and a label string read through the
 * delegate's context, so the receiver can handle the row like a dropdown menu. Indices run 0 to 4
 * in order: create folder, photograph, yiqixie, upload file, scan. Handlers exist only after bind
 * has run, so a freshly built holder does nothing on click.
 */
package com.cybezo.folderlist.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.AppDataCache;
import com.cybezo.anim.DropdownMenuMaker$OnMenuItemClickedListener;
import com.cybezo.model.user.UserInfo;
import com.cybezo.widget.view.QuickClickLimitListener;
import com.cybezo.xmut.R;

class HomeUploadFragment$UploadDelegate$Holder extends RecyclerView.ViewHolder {
    /**
     * Owning delegate; the handlers read their label strings through its context.
     */
    final HomeUploadFragment$UploadDelegate delegate;
    private View createFolderView;
    private View photographView;
    private View yiqixieView;
    private View uploadFileView;
    private View docScanView;

    public HomeUploadFragment$UploadDelegate$Holder(HomeUploadFragment$UploadDelegate obj, View v) {
        super(v);
        this.delegate = obj;
        // Views are looked up once per holder and reused every time the row is rebound.
        this.createFolderView = v.findViewById(R.id.upload_folder_create);
        this.photographView = v.findViewById(R.id.upload_photograph);
        this.yiqixieView = v.findViewById(R.id.upload_yiqixie);
        this.uploadFileView = v.findViewById(R.id.upload_file);
        this.docScanView = v.findViewById(R.id.upload_document_scan);
    }

    /**
     * Handlers are rebuilt on each bind with the listener passed in, so a listener swapped on the
     * delegate only takes effect at the next bind.
     */
    public void bind(UserInfo userSettingInfo, DropdownMenuMaker$OnMenuItemClickedListener listener) {
        boolean hasYiQiXie = userSettingInfo.isYiQiXieEnable();
        // 0 and 8 are View.VISIBLE and View.GONE, so a hidden action takes no space in the row.
        this.yiqixieView.setVisibility(hasYiQiXie ? 0 : 8);
        // Scan shows only when yiqixie is off and the user from AppDataCache supports doc scan.
        // For example, yiqixie enabled hides scan whatever the support flag is, so at most one of
        // the two shows. The support flag comes from AppDataCache, not from the UserInfo argument.
        this.docScanView.setVisibility((hasYiQiXie || !AppDataCache.getCurrentUser().isSupportDocScan()) ? 8 : 0);
        this.createFolderView.setOnClickListener(new CreateFolderClick(this, listener));
        this.photographView.setOnClickListener(new PhotographClick(this, listener));
        this.yiqixieView.setOnClickListener(new YiqixieClick(this, listener));
        this.uploadFileView.setOnClickListener(new UploadFileClick(this, listener));
        this.docScanView.setOnClickListener(new DocScanClick(this, listener));
    }

    static class CreateFolderClick implements View.OnClickListener {
        final HomeUploadFragment$UploadDelegate$Holder holder;
        final DropdownMenuMaker$OnMenuItemClickedListener listener;

        CreateFolderClick(HomeUploadFragment$UploadDelegate$Holder holder, DropdownMenuMaker$OnMenuItemClickedListener onMenuItemClickedListener) {
            this.holder = holder;
            this.listener = onMenuItemClickedListener;
        }

        @Override
        public void onClick(View v) {
            // Index 0 pairs with the create-folder label; the receiver tells actions apart by this
            // index.
            this.listener.onMenuItemClicked(v, 0, this.holder.delegate.context.getString(R.string.create_folder));
        }
    }

    static class PhotographClick implements View.OnClickListener {
        final HomeUploadFragment$UploadDelegate$Holder holder;
        final DropdownMenuMaker$OnMenuItemClickedListener listener;

        PhotographClick(HomeUploadFragment$UploadDelegate$Holder holder, DropdownMenuMaker$OnMenuItemClickedListener onMenuItemClickedListener) {
            this.holder = holder;
            this.listener = onMenuItemClickedListener;
        }

        @Override
        public void onClick(View v) {
            this.listener.onMenuItemClicked(v, 1, this.holder.delegate.context.getString(R.string.photograph));
        }
    }

    static class YiqixieClick implements View.OnClickListener {
        final HomeUploadFragment$UploadDelegate$Holder holder;
        final DropdownMenuMaker$OnMenuItemClickedListener listener;

        YiqixieClick(HomeUploadFragment$UploadDelegate$Holder holder, DropdownMenuMaker$OnMenuItemClickedListener onMenuItemClickedListener) {
            this.holder = holder;
            this.listener = onMenuItemClickedListener;
        }

        @Override
        public void onClick(View v) {
            this.listener.onMenuItemClicked(v, 2, this.holder.delegate.context.getString(R.string.yiqixie));
        }
    }

    /**
     * Unlike the other handlers, this one extends QuickClickLimitListener, and the base class
     * decides when onSingleClick runs.
     */
    static class UploadFileClick extends QuickClickLimitListener {
        final HomeUploadFragment$UploadDelegate$Holder holder;
        final DropdownMenuMaker$OnMenuItemClickedListener listener;

        UploadFileClick(HomeUploadFragment$UploadDelegate$Holder holder, DropdownMenuMaker$OnMenuItemClickedListener onMenuItemClickedListener) {
            this.holder = holder;
            this.listener = onMenuItemClickedListener;
        }

        @Override
        public void onSingleClick(View v) {
            // Index 3 with the upload-file label.
            this.listener.onMenuItemClicked(v, 3, this.holder.delegate.context.getString(R.string.uploadfile));
        }
    }

    static class DocScanClick implements View.OnClickListener {
        final HomeUploadFragment$UploadDelegate$Holder holder;
        final DropdownMenuMaker$OnMenuItemClickedListener listener;

        DocScanClick(HomeUploadFragment$UploadDelegate$Holder holder, DropdownMenuMaker$OnMenuItemClickedListener onMenuItemClickedListener) {
            this.holder = holder;
            this.listener = onMenuItemClickedListener;
        }

        @Override
        public void onClick(View v) {
            // Index 4 with the scan label; this view is GONE unless the check in bind passed.
            this.listener.onMenuItemClicked(v, 4, this.holder.delegate.context.getString(R.string.scan));
        }
    }
}
