/*
 * Adapter delegate that shows each User element of a review's visitor list as its name, in a row
 * whose root view is a TextView.
 */
package com.cybezo.process.review.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.model.user.User;
import com.cybezo.xmut.R;

import java.util.List;

import adapterdelegates.ListAdapterDelegate;

/**
 * A visitor of a review: the name.
 */
public class ReviewVisitorDelegate extends ListAdapterDelegate {
    private final Context context;

    public ReviewVisitorDelegate(Context context) {
        this.context = context;
    }

    @Override
    protected Class getElementClass() {
        // Every element whose class is User in the shared list is bound by this delegate.
        return User.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.review_visitor_item, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        ((TextView) holder.itemView).setText(((User) item).getName());
    }
}
