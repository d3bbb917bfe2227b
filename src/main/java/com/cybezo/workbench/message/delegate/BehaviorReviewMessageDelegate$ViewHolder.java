/*
 * Fills a behavior-review row's icon, title, subtitle and content from a Message and its
 * BehaviorReviewBundle, choosing the texts by bundle.source. The voice label, the "@you" label and
 * the current user are read once in the constructor and reused on every bind. Subtitle and content
 * branch on the same source value, so each source gets a matching pair; for example, source 6
 * gives an empty subtitle over the passed text.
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

class BehaviorReviewMessageDelegate$ViewHolder extends BaseMessageItemHolder<Message.BehaviorReviewBundle> {

    // owning delegate, used for its context
    final BehaviorReviewMessageDelegate delegate;
    private final String voiceText;
    private final String someoneAtYouText;
    /**
     * Cached at construction and never refreshed, so later binds compare against the user that was
     * current when the holder was built.
     */
    private final UserInfo currentUser;

    public BehaviorReviewMessageDelegate$ViewHolder(BehaviorReviewMessageDelegate delegate, Context context, ViewGroup parent) {
        super(context, parent);
        this.delegate = delegate;
        voiceText = context.getString(R.string.voice_with_bracket);
        someoneAtYouText = context.getString(R.string.someone_at_you_with_bracket);
        currentUser = SettingProvider.getCurrentUser(context);
    }

    @Override
    protected int getIconResId(Message message, Message.BehaviorReviewBundle bundle) {
        return R.drawable.vector_message_approve;
    }

    @Override
    protected CharSequence getTitle(Message message, Message.BehaviorReviewBundle bundle) {
        return bundle.review_name;
    }

    /**
     * Source 1 gives an empty subtitle when the additional info's review_owner_id equals the
     * current user's id, and the reviewer's name otherwise. Source 5 gives "name: ", with the
     * label prepended and highlighted red only for a non-voice message whose unread count is above
     * zero and whose content mentionsCurrentUser reports. Sources 6 and 7 give an empty subtitle.
     * Any other source, including 8, gives the plain reviewer name.
     */
    @Override
    protected CharSequence getSubtitle(Message message, Message.BehaviorReviewBundle bundle) {
        // an unread text comment mentioning the current user gets a highlighted "@you" prefix
        return bundle.source == 1 ? (message.getAdditional_info() != null && message.getAdditional_info().review_owner_id == currentUser.getId() ? "" : bundle.reviewer_full_name)
                : bundle.source == 5 ? (bundle.is_voice || message.getUnread_count() <= 0 || !SpannableHelper.mentionsCurrentUser(delegate.context, bundle.content))
                ? bundle.reviewer_full_name + ": " : SpannableHelper.highlight(someoneAtYouText + bundle.reviewer_full_name + ": ", someoneAtYouText, Color.RED)
                : bundle.source == 6 ? ""
                : bundle.source == 7 ? ""
                : bundle.reviewer_full_name;
    }

    @Override
    protected CharSequence getContent(Message message, Message.BehaviorReviewBundle bundle) {
        if (bundle.source == 1) {
            // A null additional info counts as not owned, so the row falls through to the
            // behavior_type switch.
            if (message.getAdditional_info() != null && message.getAdditional_info().review_owner_id == currentUser.getId())
                return delegate.context.getString(R.string.you_start_one_behavior_review);
            else
                switch (bundle.behavior_type) {
                    // behavior_type values 1 to 4 each pick one invitation string. Any other value
                    // leaves the switch without returning and reaches the final empty string.
                    case 1:
                        return delegate.context.getString(R.string.someone_invite_join_behavior_review_move, "");
                    case 2:
                        return delegate.context.getString(R.string.someone_invite_join_behavior_review_copy, "");
                    case 3:
                        return delegate.context.getString(R.string.someone_invite_join_behavior_review_share, "");
                    case 4:
                        return delegate.context.getString(R.string.someone_invite_join_behavior_review_download, "");
                }
        } else if (bundle.source == 5) {
            // A voice message shows the voice label, highlighted red while the unread count is
            // above zero. Text content goes to highlight together with the all-approver string and
            // a null color.
            return bundle.is_voice ? (message.getUnread_count() > 0 ? SpannableHelper.highlight(voiceText, voiceText, Color.RED) : voiceText) : SpannableHelper.highlight(bundle.content, delegate.context.getString(R.string.all_approver), null);
        } else if (bundle.source == 6) {
            return delegate.context.getString(R.string.behavior_review_passed);
        } else if (bundle.source == 7) {
            return delegate.context.getString(R.string.behavior_review_not_passed);
        } else if (bundle.source == 8) {
            return delegate.context.getString(R.string.behavior_review_close_by_someone, "");
        }
        // Reached for unlisted sources and for source 1 with an unmatched behavior_type.
        return "";
    }
}
