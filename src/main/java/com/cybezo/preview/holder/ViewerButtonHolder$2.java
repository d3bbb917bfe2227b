package com.cybezo.preview.holder;

import android.view.View;

import com.cybezo.xmut.R;

class ViewerButtonHolder$2 implements View.OnClickListener {
    final ViewerButtonHolder holder;

    ViewerButtonHolder$2(ViewerButtonHolder viewerButtonHolder) {
        this.holder = viewerButtonHolder;
    }

    @Override
    public void onClick(View v) {
        if (this.holder.clickListener != null) {
            // Taps are dropped while no listener is set. The comment button reports position 1.
            this.holder.clickListener.onItemClick(v, this.holder.activity.getString(R.string.comment), 1);
        }
    }
}
