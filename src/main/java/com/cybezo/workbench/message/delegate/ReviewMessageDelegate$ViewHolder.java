/*
 * Fills a review row; is_review_invitation splits rows into an invitation form and a comment form.
 * Invitations owned by the current user (matched through review_owner_id) show no subtitle and the
 * "you started" text. Other invitations show the reviewer's name and the invite text. Comment rows
 * follow the same voice and label rules as comment messages, using the all-reviewer string.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.model.message.Message;
import com.cybezo.model.user.UserInfo;
import com.cybezo.utils.SettingProvider;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;
import com.cybezo.xmut.R;

class ReviewMessageDelegate$ViewHolder extends BaseMessageItemHolder<Message.ReviewBundle> {

    // owning delegate, used for its context
    final ReviewMessageDelegate delegate;
    private final String voiceText;
    private final String someoneAtYouText;
    /**
     * Compared by id against review_owner_id in both the subtitle and the content, so the two
     * lines agree about ownership.
     */
    private final UserInfo currentUser;

    public ReviewMessageDelegate$ViewHolder(ReviewMessageDelegate delegate, Context context, ViewGroup parent) {
        super(context, parent);
        this.delegate = delegate;
        voiceText = context.getString(R.string.voice_with_bracket);
        someoneAtYouText = context.getString(R.string.someone_at_you_with_bracket);
        currentUser = SettingProvider.getCurrentUser(context);
    }

    @Override
    protected int getIconResId(Message message, Message.ReviewBundle bundle) {
        return R.drawable.vector_message_review;
    }

    @Override
    protected CharSequence getTitle(Message message, Message.ReviewBundle bundle) {
        return bundle.review_name;
    }

    @Override
    protected CharSequence getSubtitle(Message message, Message.ReviewBundle bundle) {
        // Example: an invitation whose additional info is null counts as not owned, giving the
        // reviewer name here and the invite text as content.
        return bundle.is_review_invitation ? (message.getAdditional_info() != null && message.getAdditional_info().review_owner_id == currentUser.getId() ? "" : bundle.reviewer_full_name)
                : (bundle.is_voice || message.getUnread_count() <= 0 || !SpannableHelper.mentionsCurrentUser(delegate.context, bundle.content))
                ? bundle.reviewer_full_name + ": " : SpannableHelper.highlight(someoneAtYouText + bundle.reviewer_full_name + ": ", someoneAtYouText, Color.RED);
    }

    @Override
    protected CharSequence getContent(Message message, Message.ReviewBundle bundle) {
        // For non-invitations the voice label turns red only while the unread count is above zero.
        return bundle.is_review_invitation ? (message.getAdditional_info() != null && message.getAdditional_info().review_owner_id == currentUser.getId() ? delegate.context.getString(R.string.you_start_one_review) : delegate.context.getString(R.string.someone_invite_join_review, ""))
                : bundle.is_voice ? (message.getUnread_count() > 0 ? SpannableHelper.highlight(voiceText, voiceText, Color.RED) : voiceText) : SpannableHelper.highlight(bundle.content, delegate.context.getString(R.string.all_reviewer), null);
    }
}
