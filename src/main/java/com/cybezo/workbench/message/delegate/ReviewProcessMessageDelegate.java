package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;

/**
 * Rows of review messages telling a step of the review process (their latest entry has a source).
 */
public class ReviewProcessMessageDelegate extends BaseMessageDelegate {
    public ReviewProcessMessageDelegate(Context context) {
        super(context);
    }

    @Override
    public boolean isForViewType(Object item) {
        return item instanceof Message && ((Message) item).isType(MessageType.review) && ReviewMessageDelegate.isReviewProcess((Message) item);
    }

    @Override
    public BaseMessageItemHolder createViewHolder(ViewGroup viewGroup) {
        return new ReviewProcessMessageDelegate$ViewHolder(this, context, viewGroup);
    }
}
