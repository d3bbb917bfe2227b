/*
 * Draws share_link messages in the message list with its own row holder. The holder shows a fixed
 * title, the collaboration icon, and the shared item's unique_name as content, with no subtitle.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;
import com.cybezo.xmut.R;

/**
 * Rows of share_link messages (a link someone shared with the user), which the message list asks
 * the server for with the other types.
 */
public class ShareLinkMessageDelegate extends BaseMessageDelegate {
    public ShareLinkMessageDelegate(Context context) {
        super(context);
    }

    @Override
    public boolean isForViewType(Object item) {
        return item instanceof Message && ((Message) item).isType(MessageType.share_link);
    }

    @Override
    public BaseMessageItemHolder createViewHolder(ViewGroup viewGroup) {
        // Unlike the other delegates, this one does not pass itself to the holder.
        return new ViewHolder(context, viewGroup);
    }

    /**
     * The type argument must stay concrete here: the base constructor reads it through
     * getGenericSuperclass to decide which bundle class the message content is parsed into.
     */
    static class ViewHolder extends BaseMessageItemHolder<Message.ShareItemBundle> {
        ViewHolder(Context context, ViewGroup parent) {
            super(context, parent);
        }

        @Override
        protected int getIconResId(Message message, Message.ShareItemBundle bundle) {
            return R.drawable.vector_message_collaboration;
        }

        @Override
        protected CharSequence getTitle(Message message, Message.ShareItemBundle bundle) {
            return context.getString(R.string.menu_share_link_message);
        }

        @Override
        protected CharSequence getSubtitle(Message message, Message.ShareItemBundle bundle) {
            // A null subtitle hides the subtitle line, because bind tests it with
            // TextUtils.isEmpty.
            return null;
        }

        @Override
        protected CharSequence getContent(Message message, Message.ShareItemBundle bundle) {
            return bundle.unique_name;
        }
    }
}
