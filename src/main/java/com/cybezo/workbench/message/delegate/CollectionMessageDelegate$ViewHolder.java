/*
 * Fills a collection row: the title is the process name, the subtitle depends on the message type,
 * and both the content and the isJoinOrReopen flag come from bundle.source.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;
import com.cybezo.xmut.R;

class CollectionMessageDelegate$ViewHolder extends BaseMessageItemHolder<Message.CollectionBundle> {

    // owning delegate, used for its context
    final CollectionMessageDelegate delegate;

    public CollectionMessageDelegate$ViewHolder(CollectionMessageDelegate delegate, Context context, ViewGroup parent) {
        super(context, parent);
        this.delegate = delegate;
    }

    @Override
    protected int getIconResId(Message message, Message.CollectionBundle bundle) {
        return R.drawable.vector_message_collection;
    }

    @Override
    protected boolean isJoinOrReopen(Message.CollectionBundle bundle) {
        // True only for sources 1 and 2, the same two that get the invite and reopen content
        // below.
        return bundle.source == 1 || bundle.source == 2;
    }

    @Override
    protected CharSequence getTitle(Message message, Message.CollectionBundle bundle) {
        return bundle.process_name;
    }

    @Override
    protected CharSequence getSubtitle(Message message, Message.CollectionBundle bundle) {
        // process_collection messages show the process user's name; every other type routed here
        // shows the actor's name.
        return message.isType(MessageType.process_collection) ? bundle.process_user_name : bundle.actor_name;
    }

    @Override
    protected CharSequence getContent(Message message, Message.CollectionBundle bundle) {
        // Sources 1, 2 and 3 pick the invite, reopen and upload strings; any other source gives an
        // empty content line.
        return (bundle.source == 1) ? delegate.context.getString(R.string.invite_join_collection, "")
                : (bundle.source == 2) ? delegate.context.getString(R.string.reopen_collection, "")
                : (bundle.source == 3) ? delegate.context.getString(R.string.upload_file, "") : "";
    }
}
