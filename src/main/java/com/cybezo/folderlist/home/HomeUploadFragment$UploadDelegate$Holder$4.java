package com.cybezo.folderlist.home;

import android.view.View;

import com.cybezo.anim.DropdownMenuMaker$OnMenuItemClickedListener;
import com.cybezo.widget.view.QuickClickLimitListener;
import com.cybezo.xmut.R;

/**
 * Upload-file entry. Only this entry extends QuickClickLimitListener, so it overrides
 * onSingleClick instead of onClick, sending index 3.
 */
class HomeUploadFragment$UploadDelegate$Holder$4 extends QuickClickLimitListener {
    final HomeUploadFragment$UploadDelegate$Holder holder;
    final DropdownMenuMaker$OnMenuItemClickedListener listener;

    HomeUploadFragment$UploadDelegate$Holder$4(HomeUploadFragment$UploadDelegate$Holder holder, DropdownMenuMaker$OnMenuItemClickedListener onMenuItemClickedListener) {
        this.holder = holder;
        this.listener = onMenuItemClickedListener;
    }

    @Override
    public void onSingleClick(View v) {
        this.listener.onMenuItemClicked(v, 3, this.holder.delegate.context.getString(R.string.uploadfile));
    }
}
