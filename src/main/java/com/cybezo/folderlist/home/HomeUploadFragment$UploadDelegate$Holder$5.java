package com.cybezo.folderlist.home;

import android.view.View;

import com.cybezo.anim.DropdownMenuMaker$OnMenuItemClickedListener;
import com.cybezo.xmut.R;

/**
 * Document-scan entry: sends index 4 with the scan label, which the receiver forwards to the
 * presenter.
 */
class HomeUploadFragment$UploadDelegate$Holder$5 implements View.OnClickListener {
    final HomeUploadFragment$UploadDelegate$Holder holder;
    final DropdownMenuMaker$OnMenuItemClickedListener listener;

    HomeUploadFragment$UploadDelegate$Holder$5(HomeUploadFragment$UploadDelegate$Holder holder, DropdownMenuMaker$OnMenuItemClickedListener onMenuItemClickedListener) {
        this.holder = holder;
        this.listener = onMenuItemClickedListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.onMenuItemClicked(v, 4, this.holder.delegate.context.getString(R.string.scan));
    }
}
