/*
 * Draws follow messages in the message list: only Message items of type follow match, and their
 * rows come from FollowMessageDelegate$ViewHolder, built with this delegate, its context and the
 * parent.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;

/**
 * Rows of follow messages (news of a followed item).
 */
public class FollowMessageDelegate extends BaseMessageDelegate {
    public FollowMessageDelegate(Context context) {
        super(context);
    }

    @Override
    public boolean isForViewType(Object item) {
        return item instanceof Message && ((Message) item).isType(MessageType.follow);
    }

    @Override
    public BaseMessageItemHolder createViewHolder(ViewGroup viewGroup) {
        return new FollowMessageDelegate$ViewHolder(this, context, viewGroup);
    }
}
