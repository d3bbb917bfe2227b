/*
 * Accepts Message items of type behavior_review and creates a
 * BehaviorReviewMessageDelegate$ViewHolder for each one, passing itself so the holder can reach
 * the delegate's context. Binding and swipe-menu wiring come from BaseMessageDelegate.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;

public class BehaviorReviewMessageDelegate extends BaseMessageDelegate {
    public BehaviorReviewMessageDelegate(Context context) {
        super(context);
    }

    /**
     * Routes to createViewHolder, the same as the inherited override.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return createViewHolder(viewGroup);
    }

    @Override
    public boolean isForViewType(Object item) {
        // The instanceof test runs first, so non-Message items are rejected before the cast.
        return item instanceof Message && ((Message) item).isType(MessageType.behavior_review);
    }

    @Override
    public BaseMessageItemHolder createViewHolder(ViewGroup viewGroup) {
        return new BehaviorReviewMessageDelegate$ViewHolder(this, context, viewGroup);
    }
}
