/*
 * Fills a follow row with a fixed icon, title and content text, with the followed item's name as
 * subtitle; isEnabled is overridden to return false for these rows.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;
import com.cybezo.xmut.R;

class FollowMessageDelegate$ViewHolder extends BaseMessageItemHolder<Message.FollowItemBundle> {

    // owning delegate, used for its context
    final FollowMessageDelegate delegate;

    public FollowMessageDelegate$ViewHolder(FollowMessageDelegate delegate, Context context, ViewGroup parent) {
        super(context, parent);
        this.delegate = delegate;
    }

    @Override
    protected boolean isEnabled() {
        // Every follow row reports itself as not enabled, whatever its message contains.
        return false;
    }

    @Override
    protected int getIconResId(Message message, Message.FollowItemBundle bundle) {
        return R.drawable.vector_message_subscribe;
    }

    @Override
    protected CharSequence getTitle(Message message, Message.FollowItemBundle bundle) {
        return delegate.context.getString(R.string.follow_message);
    }

    @Override
    protected CharSequence getSubtitle(Message message, Message.FollowItemBundle bundle) {
        // bundle.item must be non-null; it is dereferenced without a check.
        return bundle.item.name;
    }

    @Override
    protected CharSequence getContent(Message message, Message.FollowItemBundle bundle) {
        return delegate.context.getString(R.string.has_new_follow_message, "");
    }
}
