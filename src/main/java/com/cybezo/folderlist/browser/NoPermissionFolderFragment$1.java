package com.cybezo.folderlist.browser;

import adapterdelegates.ItemClickListener;

import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.FragmentRedirector;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.xmut.R;

/**
 * Folders open another no-permission view, carrying the review id when it is positive; other items
 * are previewed only when their permissions allow preview, otherwise a toast is shown.
 */
class NoPermissionFolderFragment$1 implements ItemClickListener<BaseItem> {
    final NoPermissionFolderFragment fragment;

    NoPermissionFolderFragment$1(NoPermissionFolderFragment noPermissionFolderFragment) {
        super();
        this.fragment = noPermissionFolderFragment;
    }

    @Override
    public void onItemClick(View view, BaseItem item, int position) {
        if (item instanceof FolderItem) {
            if (this.fragment.reviewId > 0) {
                FragmentRedirector.openNoPermissionFolderWithReview(fragment, (FolderItem) item, this.fragment.reviewId);
            } else {
                FragmentRedirector.openNoPermissionFolder(fragment, (FolderItem) item);
            }
        } else {
            if (PermissionsManager.canPreview(item.parsePermissions()) == false) {
                MessageToast.show(this.fragment.getActivity(), this.fragment.getString(R.string.no_permission_preview));
            } else {
                if (this.fragment.reviewId > 0) {
                    // Every non-folder item is cast to FileItem on this path, so any other
                    // BaseItem type throws ClassCastException.
                    CybezoRedirector.previewFileForReview(this.fragment.getActivity(), (FileItem) item, null, this.fragment.reviewId);
                } else {
                    CybezoRedirector.previewFile(this.fragment.getActivity(), (FileItem) item, false, null, null);
                }
            }
        }
    }
}
