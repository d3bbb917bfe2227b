/*
 * Fills a comment row: the title is the commented item's name, the subtitle is the commenter
 * followed by ": ", and the content is either a voice label or the comment text. Both labels are
 * read once in the constructor.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.model.message.Message;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;
import com.cybezo.xmut.R;

class CommentMessageDelegate$ViewHolder extends BaseMessageItemHolder<Message.CommentBundle> {

    // owning delegate, used for its context
    final CommentMessageDelegate delegate;
    private final String voiceText;
    private final String someoneAtYouText;

    public CommentMessageDelegate$ViewHolder(CommentMessageDelegate delegate, Context context, ViewGroup parent) {
        super(context, parent);
        this.delegate = delegate;
        voiceText = context.getString(R.string.voice_with_bracket);
        someoneAtYouText = context.getString(R.string.someone_at_you_with_bracket);
    }

    @Override
    protected int getIconResId(Message message, Message.CommentBundle bundle) {
        return R.drawable.vector_message_comment;
    }

    @Override
    protected CharSequence getTitle(Message message, Message.CommentBundle bundle) {
        return bundle.item_name;
    }

    @Override
    protected CharSequence getSubtitle(Message message, Message.CommentBundle bundle) {
        // The label is added and highlighted red only for a text comment on a message with unread
        // count above zero whose content mentionsCurrentUser reports. For example, an unread count
        // of 0 gives the plain "name: " even when the user is mentioned.
        return (bundle.is_voice || message.getUnread_count() <= 0 || !SpannableHelper.mentionsCurrentUser(delegate.context, bundle.content))
                ? bundle.user_full_name + ": " : SpannableHelper.highlight(someoneAtYouText + bundle.user_full_name + ": ", someoneAtYouText, Color.RED);
    }

    @Override
    protected CharSequence getContent(Message message, Message.CommentBundle bundle) {
        // A voice comment shows the voice label, red while unread. A text comment goes to
        // highlight with the all-collaborators string and no color.
        return bundle.is_voice ? (message.getUnread_count() > 0 ? SpannableHelper.highlight(voiceText, voiceText, Color.RED) : voiceText) : SpannableHelper.highlight(bundle.content, delegate.context.getString(R.string.all_collaber), null);
    }
}
