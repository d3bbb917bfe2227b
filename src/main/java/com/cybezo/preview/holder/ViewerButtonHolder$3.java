package com.cybezo.preview.holder;

import android.view.View;

import com.cybezo.xmut.R;

class ViewerButtonHolder$3 implements View.OnClickListener {
    final ViewerButtonHolder holder;

    ViewerButtonHolder$3(ViewerButtonHolder viewerButtonHolder) {
        this.holder = viewerButtonHolder;
    }

    @Override
    public void onClick(View v) {
        if (this.holder.clickListener != null) {
            // Share reports position 2 with its localized label, even while the button is dimmed.
            this.holder.clickListener.onItemClick(v, this.holder.activity.getString(R.string.share), 2);
        }
    }
}
