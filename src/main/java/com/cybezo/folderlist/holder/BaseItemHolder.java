package com.cybezo.folderlist.holder;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListDividerItemDecoration;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.xmut.R;

/**
 * A list row holder that gives the list its divider and, where the row has a "more" button
 * (id more), tells a listener of taps on it.
 */
public class BaseItemHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    private Drawable divider;
    protected final View contentView;

    public BaseItemHolder(View itemView) {
        super(itemView);
        contentView = itemView;
    }

    public static void setButtonEnabled(boolean enabled, View button) {
        button.setEnabled(enabled);
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public Drawable getDivider(int position) {
        return divider;
    }

    public void setMoreClickListener(final ItemClickListener listener) {
        View more = itemView.findViewById(R.id.more);
        if (more != null) {
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, null, getAdapterPosition());
                }
            });
        }
    }
}
