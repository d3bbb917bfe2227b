package com.cybezo.preview.holder;

import android.view.View;

import com.cybezo.xmut.R;

class ViewerButtonHolder$4 implements View.OnClickListener {
    final ViewerButtonHolder holder;

    ViewerButtonHolder$4(ViewerButtonHolder viewerButtonHolder) {
        this.holder = viewerButtonHolder;
    }

    @Override
    public void onClick(View v) {
        if (this.holder.clickListener != null) {
            // The more button reports position 3. Listeners tell buttons apart by this index or
            // the label.
            this.holder.clickListener.onItemClick(v, this.holder.activity.getString(R.string.more), 3);
        }
    }
}
