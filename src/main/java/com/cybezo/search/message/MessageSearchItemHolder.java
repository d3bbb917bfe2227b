package com.cybezo.search.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.utils.Utils;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

/**
 * A message search hit: its kind and time, with a delete button.
 */
public class MessageSearchItemHolder extends RecyclerView.ViewHolder {
    @ViewBind(R.id.message_title)
    private TextView titleView;
    @ViewBind(R.id.message_content)
    private TextView contentView;
    @ViewBind(R.id.message_delete)
    private Button deleteButton;

    private final Context context;

    public MessageSearchItemHolder(Context context, View view) {
        super(view);
        this.context = context;
        ViewBinder.bind(this, view);
    }

    public void bind(MessageSearch.BaseMessage message) {
        titleView.setText(message.getType());
        contentView.setText(Utils.formatDateTime(message.getModified_at() * 1000L));
    }

    /**
     * The delete button tells the listener, with the delete text as its action.
     */
    public void bindSwipeMenu(final MessageSearch.BaseMessage message, final OnSwipeMenuClickListener<MessageSearch.BaseMessage> listener) {
        deleteButton.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSwipeMenuClicked(v, context.getString(R.string.delete), message, getAdapterPosition());
            }
        });
    }
}
