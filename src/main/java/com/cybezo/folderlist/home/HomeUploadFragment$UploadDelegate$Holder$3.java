package com.cybezo.folderlist.home;

import android.view.View;

import com.cybezo.anim.DropdownMenuMaker$OnMenuItemClickedListener;
import com.cybezo.xmut.R;

/**
 * Yiqixie entry: sends index 2 with the yiqixie label; the receiver matches the label and opens
 * the yiqixie bottom sheet.
 */
class HomeUploadFragment$UploadDelegate$Holder$3 implements View.OnClickListener {
    final HomeUploadFragment$UploadDelegate$Holder holder;
    final DropdownMenuMaker$OnMenuItemClickedListener listener;

    HomeUploadFragment$UploadDelegate$Holder$3(HomeUploadFragment$UploadDelegate$Holder holder, DropdownMenuMaker$OnMenuItemClickedListener onMenuItemClickedListener) {
        this.holder = holder;
        this.listener = onMenuItemClickedListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.onMenuItemClicked(v, 2, this.holder.delegate.context.getString(R.string.yiqixie));
    }
}
