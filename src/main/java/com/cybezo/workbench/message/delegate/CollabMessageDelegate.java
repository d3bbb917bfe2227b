/*
 * Draws collab messages in the message list: it accepts only Message items of type collab and
 * builds their rows with CollabMessageDelegate$ViewHolder, passing itself, its context and the
 * parent.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;

/**
 * Rows of collab messages (invitations to a collaboration).
 */
public class CollabMessageDelegate extends BaseMessageDelegate {
    public CollabMessageDelegate(Context context) {
        super(context);
    }

    @Override
    public boolean isForViewType(Object item) {
        // Items that are not a Message are rejected before the cast.
        return item instanceof Message && ((Message) item).isType(MessageType.collab);
    }

    @Override
    public BaseMessageItemHolder createViewHolder(ViewGroup viewGroup) {
        return new CollabMessageDelegate$ViewHolder(this, context, viewGroup);
    }
}
