/*
 * Fills a collaboration row with a fixed icon and title, the sender's name as subtitle, and
 * content text chosen by collab_type.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;
import com.cybezo.xmut.R;

class CollabMessageDelegate$ViewHolder extends BaseMessageItemHolder<Message.CollabItemBundle> {

    // owning delegate, used for its context
    final CollabMessageDelegate delegate;

    public CollabMessageDelegate$ViewHolder(CollabMessageDelegate delegate, Context context, ViewGroup parent) {
        super(context, parent);
        this.delegate = delegate;
    }

    @Override
    protected int getIconResId(Message message, Message.CollabItemBundle bundle) {
        return R.drawable.vector_message_collaboration;
    }

    @Override
    protected CharSequence getTitle(Message message, Message.CollabItemBundle bundle) {
        return delegate.context.getString(R.string.menu_collab_message);
    }

    @Override
    protected CharSequence getSubtitle(Message message, Message.CollabItemBundle bundle) {
        return bundle.sender_name;
    }

    @Override
    protected CharSequence getContent(Message message, Message.CollabItemBundle bundle) {
        // "group" and "department" use their own format strings, with group_name as the second
        // argument. Any other value uses the general string. The literal is on the left of equals,
        // so a null collab_type selects the general text instead of throwing.
        return "group".equals(bundle.collab_type) ? String.format(delegate.context.getString(R.string.collab_title_info_group), "", bundle.group_name)
                : "department".equals(bundle.collab_type) ? String.format(delegate.context.getString(R.string.collab_title_info_department), "", bundle.group_name)
                : String.format(delegate.context.getString(R.string.collab_title_info), "");
    }
}
