package com.cybezo.preview.holder;

import android.view.View;

import com.cybezo.xmut.R;

class ViewerButtonHolder$1 implements View.OnClickListener {
    final ViewerButtonHolder holder;

    ViewerButtonHolder$1(ViewerButtonHolder viewerButtonHolder) {
        this.holder = viewerButtonHolder;
    }

    @Override
    public void onClick(View v) {
        if (this.holder.clickListener != null) {
            // The label follows is_frequently_used at click time, so it names the toggle this tap
            // requests. Position 0.
            this.holder.clickListener.onItemClick(v, this.holder.activity.getString(this.holder.currentItem.is_frequently_used ? R.string.delete_common_use : R.string.set_as_common_use), 0);
        }
    }
}
