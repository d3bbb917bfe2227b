/*
 * Draws comment messages in the message list: only Message items of type comment match, and their
 * rows come from CommentMessageDelegate$ViewHolder, built with this delegate, its context and the
 * parent.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;

/**
 * Rows of comment messages.
 */
public class CommentMessageDelegate extends BaseMessageDelegate {
    public CommentMessageDelegate(Context context) {
        super(context);
    }

    @Override
    public boolean isForViewType(Object item) {
        return item instanceof Message && ((Message) item).isType(MessageType.comment);
    }

    @Override
    public BaseMessageItemHolder createViewHolder(ViewGroup viewGroup) {
        return new CommentMessageDelegate$ViewHolder(this, context, viewGroup);
    }
}
