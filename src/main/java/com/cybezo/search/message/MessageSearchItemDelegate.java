/*
 * Renders message search entries with the message_item_v2 layout through MessageSearchItemHolder.
 * It declares BaseMessage as its element class. On each bind it fills the holder with the entry
 * and the swipe-menu listener, which the owning fragment sets after construction.
 */
package com.cybezo.search.message;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.xmut.R;

import java.util.List;

public class MessageSearchItemDelegate extends ListAdapterDelegate {
    /**
     * Used both for inflating the row layout and for building each holder.
     */
    private Context context;
    private OnSwipeMenuClickListener<MessageSearch.BaseMessage> swipeMenuClickListener;

    public MessageSearchItemDelegate(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false, so the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.message_item_v2, parent, false);
        return new MessageSearchItemHolder(context, view);
    }

    @Override
    protected Class getElementClass() {
        // Returned as this delegate's element class; the fragment's conversion code treats every
        // message subtype as a BaseMessage.
        return MessageSearch.BaseMessage.class;
    }

    @Override
    protected void onBindViewHolder(Object o, int i, RecyclerView.ViewHolder viewHolder, List list) {
        // Casts to BaseMessage and forwards to bindMessage, which subclasses can override.
        bindMessage((MessageSearch.BaseMessage) o, i, viewHolder, list);
    }


    public void setSwipeMenuClickListener(OnSwipeMenuClickListener<MessageSearch.BaseMessage> swipeMenuClickListener) {
        this.swipeMenuClickListener = swipeMenuClickListener;
    }

    protected void bindMessage(MessageSearch.BaseMessage message, int position, RecyclerView.ViewHolder holder, List<Object> list) {
        MessageSearchItemHolder vh = (MessageSearchItemHolder) holder;
        vh.bind(message);
        // The listener is passed as it stands and is still null if setSwipeMenuClickListener was
        // never called.
        vh.bindSwipeMenu(message, swipeMenuClickListener);
    }

}
