/*
 * Fills a review-process row, choosing both subtitle and content by bundle.source. Source 1
 * applies the owner check and gives the "you started" or invite text. Source 5 applies the voice
 * and label handling of comment rows. Sources 6 and 7 give an empty subtitle over the passed or
 * not-passed text. Sources 8 and 9 show the reviewer's name over the closed or returned text.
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

class ReviewProcessMessageDelegate$ViewHolder extends BaseMessageItemHolder<Message.ReviewProcessBundle> {

    // owning delegate, used for its context
    final ReviewProcessMessageDelegate delegate;
    private final String voiceText;
    private final String someoneAtYouText;
    /**
     * Cached once; ownership checks in both methods use this instance.
     */
    private final UserInfo currentUser;

    public ReviewProcessMessageDelegate$ViewHolder(ReviewProcessMessageDelegate delegate, Context context, ViewGroup parent) {
        super(context, parent);
        this.delegate = delegate;
        voiceText = context.getString(R.string.voice_with_bracket);
        someoneAtYouText = context.getString(R.string.someone_at_you_with_bracket);
        currentUser = SettingProvider.getCurrentUser(context);
    }

    @Override
    protected int getIconResId(Message message, Message.ReviewProcessBundle bundle) {
        return R.drawable.vector_message_review;
    }

    @Override
    protected CharSequence getTitle(Message message, Message.ReviewProcessBundle bundle) {
        return bundle.review_name;
    }

    @Override
    protected CharSequence getSubtitle(Message message, Message.ReviewProcessBundle bundle) {
        // Sources 8, 9 and any other unlisted value fall to the plain reviewer name, without the
        // ": " suffix.
        return bundle.source == 1 ? (message.getAdditional_info() != null && message.getAdditional_info().review_owner_id == currentUser.getId() ? "" : bundle.reviewer_full_name)
                : bundle.source == 5 ? (bundle.is_voice || message.getUnread_count() <= 0 || !SpannableHelper.mentionsCurrentUser(delegate.context, bundle.content))
                ? bundle.reviewer_full_name + ": " : SpannableHelper.highlight(someoneAtYouText + bundle.reviewer_full_name + ": ", someoneAtYouText, Color.RED)
                : bundle.source == 6 ? ""
                : bundle.source == 7 ? ""
                : bundle.reviewer_full_name;
    }

    @Override
    protected CharSequence getContent(Message message, Message.ReviewProcessBundle bundle) {
        // Follows the subtitle's source order. For example, source 9 pairs the reviewer's name
        // with the returned-by text, and source 4 pairs the reviewer's name with an empty content
        // line.
        return bundle.source == 1 ? (message.getAdditional_info() != null && message.getAdditional_info().review_owner_id == currentUser.getId() ? delegate.context.getString(R.string.you_start_one_review) : delegate.context.getString(R.string.someone_invite_join_review, ""))
                : bundle.source == 5 ? (bundle.is_voice ? (message.getUnread_count() > 0 ? SpannableHelper.highlight(voiceText, voiceText, Color.RED) : voiceText) : SpannableHelper.highlight(bundle.content, delegate.context.getString(R.string.all_reviewer), null))
                : bundle.source == 6 ? delegate.context.getString(R.string.review_passed)
                : bundle.source == 7 ? delegate.context.getString(R.string.review_not_passed)
                : bundle.source == 8 ? delegate.context.getString(R.string.review_close_by_someone, "")
                : bundle.source == 9 ? delegate.context.getString(R.string.review_return_by_someone, "")
                : "";
    }
}
