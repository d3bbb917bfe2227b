/*
 * Adapter delegate that inflates the feed row layout and binds Feed entries to FeedItemViewHolder.
 * One divider drawable and one BaseItem, the file or folder the feed is about, are shared by every
 * holder it creates. Click listeners can be set at any time, because the bound click handlers read
 * them only when a click happens.
 */
package com.cybezo.folderlist.folderpage.feed;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.model.Feed;
import com.cybezo.model.item.BaseItem;
import com.cybezo.xmut.R;

import java.util.List;

public class FeedItemDelegate extends ListAdapterDelegate {

    private Context context;
    private LayoutInflater inflater;
    private Drawable divider;
    private BaseItem baseItem;
    ItemClickListener<Feed> itemClickListener;
    ItemClickListener<Feed> actionClickListener;
    private ItemClickListener<Feed.FeedItem> targetClickListener;

    public FeedItemDelegate(Context context, BaseItem baseItem) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Loaded once and then handed to every bound holder, so all rows share the same drawable
        // instance.
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_v2);
        this.baseItem = baseItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new FeedItemViewHolder(inflater.inflate(R.layout.item_feed_layout, viewGroup, false), baseItem);
    }

    /**
     * Assumes the holder came from onCreateViewHolder here, since it is cast to
     * FeedItemViewHolder. The wrapper listeners read itemClickListener and actionClickListener
     * when clicked, so a listener set after binding still applies, and a null one makes the click
     * do nothing. The position they report is the one captured at bind time. targetClickListener
     * is passed as its current value instead, so changing it needs a rebind.
     */
    protected void bindFeed(Feed feed, int pos, RecyclerView.ViewHolder viewHolder, List<Object> payload) {
        ((FeedItemViewHolder) viewHolder).setDivider(divider);
        ((FeedItemViewHolder) viewHolder).bind(feed, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, feed, pos);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    actionClickListener.onItemClick(v, feed, pos);
                }
            }
        }, targetClickListener);
    }

    public void setItemClickListener(ItemClickListener<Feed> clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setActionClickListener(ItemClickListener<Feed> actionClickListener) {
        this.actionClickListener = actionClickListener;
    }

    @Override
    protected void onBindViewHolder(Object feed, int pos, RecyclerView.ViewHolder viewHolder, List payload) {
        bindFeed((Feed) feed, pos, viewHolder, payload);
    }

    public void setTargetClickListener(ItemClickListener<Feed.FeedItem> targetClickListener) {
        this.targetClickListener = targetClickListener;
    }
}
