/*
 * Adapter delegate for the ReviewInfoBundle head row. It inflates review_header_item and fills the
 * title, a line naming the inviter with an optional due date, and the reviewer names.
 * getElementClass tells the list adapter which element type this delegate binds.
 */
package com.cybezo.review.delegate;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The head row of a review: its title, who invited the reviewers and until when, and the reviewers.
 */
public class ReviewHeaderDelegate extends ListAdapterDelegate {
    private final Context context;

    public ReviewHeaderDelegate(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.review_header_item, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        DataTypes.ReviewInfoBundle review = (DataTypes.ReviewInfoBundle) item;
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.review_title)).setText(review.title);
        // Falls back to an empty string without an inviter. The next line multiplies due_time in
        // seconds by 1000 to get milliseconds, so 86400 becomes 86,400,000, and formats it with
        // the device's date format.
        String inviter = review.inviter == null ? "" : review.inviter.getName();
        // A due time of 0 means none.
        ((TextView) view.findViewById(R.id.review_inviter)).setText(review.due_time > 0
                ? context.getString(R.string.review_inviter_due, inviter, DateFormat.getDateFormat(context).format(new Date(review.due_time * 1000)))
                : inviter);
        // Names are joined with ", "; a null or empty reviewers array leaves the line empty.
        List<String> names = new ArrayList<>();
        if (review.reviewers != null) {
            for (Contact reviewer : review.reviewers) {
                names.add(reviewer.getName());
            }
        }
        ((TextView) view.findViewById(R.id.review_reviewers)).setText(TextUtils.join(", ", names));
    }

    @Override
    protected Class getElementClass() {
        // The adapter routes only ReviewInfoBundle elements to this delegate.
        return DataTypes.ReviewInfoBundle.class;
    }
}
