/*
 * Fills one row of message search results. The constructor binds the annotated views, bind sets
 * the title and time, and bindSwipeMenu wires the delete button; a recycled holder keeps its old
 * text and listener until both are called again. titleOf chooses the title by message subclass and
 * falls back to the message type.
 */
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
 * A message search hit: the file, folder, review or collection it is about (else its kind) and
 * its time, with a delete button.
 */
public class MessageSearchItemHolder extends RecyclerView.ViewHolder {
    @ViewBind(R.id.message_title)
    private TextView titleView;
    @ViewBind(R.id.message_content)
    private TextView contentView;
    @ViewBind(R.id.message_delete)
    private Button deleteButton;

    private final Context context;

    /**
     * The annotated view fields are assigned nowhere else in this class, so this call has to run
     * before bind or bindSwipeMenu uses them.
     */
    public MessageSearchItemHolder(Context context, View view) {
        super(view);
        this.context = context;
        ViewBinder.bind(this, view);
    }

    public void bind(MessageSearch.BaseMessage message) {
        titleView.setText(titleOf(message));
        // Multiplies modified_at by 1000 before formatting, reading it as seconds; e.g. 1500000000
        // becomes 1500000000000, and the long literal keeps the product in long arithmetic.
        contentView.setText(Utils.formatDateTime(message.getModified_at() * 1000L));
    }

    /**
     * The delete button tells the listener, with the delete text as its action.
     */
    public void bindSwipeMenu(final MessageSearch.BaseMessage message, final OnSwipeMenuClickListener<MessageSearch.BaseMessage> listener) {
        // A null listener clears the click listener, so a recycled row never calls a listener left
        // from an earlier bind.
        deleteButton.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at bind time, so it stays current after
                // rows above move; RecyclerView gives NO_POSITION (-1) while the row is being
                // removed.
                listener.onSwipeMenuClicked(v, context.getString(R.string.delete), message, getAdapterPosition());
            }
        });
    }

    /**
     * Tests the subtypes in order and uses the first matching one whose most_recent_message is
     * set: item_name for comment and collab messages, review_name for the three review kinds,
     * process_name for collections. Any other subtype, a null most_recent_message or a null name
     * falls back to getType.
     */
    private static String titleOf(MessageSearch.BaseMessage message) {
        String title = null;
        if (message instanceof MessageSearch.CommentMessage && ((MessageSearch.CommentMessage) message).most_recent_message != null) {
            title = ((MessageSearch.CommentMessage) message).most_recent_message.item_name;
        } else if (message instanceof MessageSearch.CollabMessage && ((MessageSearch.CollabMessage) message).most_recent_message != null) {
            title = ((MessageSearch.CollabMessage) message).most_recent_message.item_name;
        } else if (message instanceof MessageSearch.ReviewMessage && ((MessageSearch.ReviewMessage) message).most_recent_message != null) {
            title = ((MessageSearch.ReviewMessage) message).most_recent_message.review_name;
        } else if (message instanceof MessageSearch.ReviewProcessMessage && ((MessageSearch.ReviewProcessMessage) message).most_recent_message != null) {
            title = ((MessageSearch.ReviewProcessMessage) message).most_recent_message.review_name;
        } else if (message instanceof MessageSearch.BehaviorReviewMessage && ((MessageSearch.BehaviorReviewMessage) message).most_recent_message != null) {
            title = ((MessageSearch.BehaviorReviewMessage) message).most_recent_message.review_name;
        } else if (message instanceof MessageSearch.CollectionMessage && ((MessageSearch.CollectionMessage) message).most_recent_message != null) {
            title = ((MessageSearch.CollectionMessage) message).most_recent_message.process_name;
        }
        return title != null ? title : message.getType();
    }
}
