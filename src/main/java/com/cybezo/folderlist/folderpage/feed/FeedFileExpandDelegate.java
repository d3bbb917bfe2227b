package com.cybezo.folderlist.folderpage.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

import com.cybezo.folderlist.adapters.element.ExpandElement;
import com.cybezo.folderlist.adapters.element.ExpandElementDelegate;
import com.cybezo.model.Feed;

/**
 * The expander under a feed's first three target files: a tap shows all of the feed's files, or
 * the first three again.
 */
public class FeedFileExpandDelegate extends ExpandElementDelegate {
    public FeedFileExpandDelegate(Context context) {
        super(context);
    }

    /**
     * Finds the feed row holding the tapped expander, flips its feed and binds the row again.
     */
    @Override
    public void onItemClick(View view, ExpandElement item, int position) {
        View child = view;
        for (ViewParent parent = view.getParent(); parent instanceof View; child = (View) parent, parent = parent.getParent()) {
            if (parent instanceof RecyclerView) {
                RecyclerView.ViewHolder holder = ((RecyclerView) parent).getChildViewHolder(child);
                if (holder instanceof FeedItemViewHolder) {
                    Feed feed = ((FeedItemViewHolder) holder).feed;
                    feed.setFileItemExpand(!feed.isFileItemExpand());
                    ((RecyclerView) parent).getAdapter().notifyItemChanged(holder.getAdapterPosition());
                    return;
                }
            }
        }
    }
}
