package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;

/**
 * Rows of review messages of the plain kind (invitation or comment, without a source).
 */
public class ReviewMessageDelegate extends BaseMessageDelegate {
    public ReviewMessageDelegate(Context context) {
        super(context);
    }

    @Override
    public boolean isForViewType(Object item) {
        return item instanceof Message && ((Message) item).isType(MessageType.review) && !isReviewProcess((Message) item);
    }

    /**
     * A review message whose latest entry carries a source (a step of the review process).
     */
    public static boolean isReviewProcess(Message message) {
        Message.ReviewProcessBundle bundle = message.getMessageContent(Message.ReviewProcessBundle.class);
        return bundle != null && bundle.source > 0;
    }

    @Override
    public BaseMessageItemHolder createViewHolder(ViewGroup viewGroup) {
        return new ReviewMessageDelegate$ViewHolder(this, context, viewGroup);
    }
}
