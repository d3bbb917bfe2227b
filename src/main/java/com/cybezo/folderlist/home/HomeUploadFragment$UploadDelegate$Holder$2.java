package com.cybezo.folderlist.home;

import android.view.View;

import com.cybezo.anim.DropdownMenuMaker$OnMenuItemClickedListener;
import com.cybezo.xmut.R;

/**
 * Photograph entry: sends index 1 with the photograph label; the receiver matches the label and
 * opens the photo bottom sheet.
 */
class HomeUploadFragment$UploadDelegate$Holder$2 implements View.OnClickListener {
    final HomeUploadFragment$UploadDelegate$Holder holder;
    final DropdownMenuMaker$OnMenuItemClickedListener listener;

    HomeUploadFragment$UploadDelegate$Holder$2(HomeUploadFragment$UploadDelegate$Holder holder, DropdownMenuMaker$OnMenuItemClickedListener onMenuItemClickedListener) {
        this.holder = holder;
        this.listener = onMenuItemClickedListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.onMenuItemClicked(v, 1, this.holder.delegate.context.getString(R.string.photograph));
    }
}
