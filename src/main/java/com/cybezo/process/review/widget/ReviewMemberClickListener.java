package com.cybezo.process.review.widget;

import android.view.View;

import com.cybezo.model.user.User;

import adapterdelegates.ItemClickListener;

/**
 * A tap on a reviewer of a step being set up takes the reviewer out.
 */
public class ReviewMemberClickListener implements ItemClickListener<User> {
    private final AddReviewerFragment fragment;

    public ReviewMemberClickListener(AddReviewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, User item, int position) {
        fragment.removeReviewer(item);
    }
}
