package com.cybezo.folderlist.home;

import android.view.View;

import com.cybezo.anim.DropdownMenuMaker$OnMenuItemClickedListener;
import com.cybezo.xmut.R;

/**
 * Create-folder entry: sends index 0 with the create_folder label, which is the value the
 * receiving listener actually matches on.
 */
class HomeUploadFragment$UploadDelegate$Holder$1 implements View.OnClickListener {
    final HomeUploadFragment$UploadDelegate$Holder holder;
    final DropdownMenuMaker$OnMenuItemClickedListener listener;

    HomeUploadFragment$UploadDelegate$Holder$1(HomeUploadFragment$UploadDelegate$Holder holder, DropdownMenuMaker$OnMenuItemClickedListener onMenuItemClickedListener) {
        this.holder = holder;
        this.listener = onMenuItemClickedListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.onMenuItemClicked(v, 0, this.holder.delegate.context.getString(R.string.create_folder));
    }
}
