package com.cybezo.review;

import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * One save of the edit page: what differs between the review as it came and as edited. Each
 * part is null when it did not change, so the request leaves it out.
 */
class EditReviewActivity$EditReviewSession {
    final EditReviewActivity activity;
    private final DataTypes.ReviewInfoBundle original;
    private final DataTypes.ReviewInfoBundle edited;

    EditReviewActivity$EditReviewSession(EditReviewActivity activity, DataTypes.ReviewInfoBundle original, DataTypes.ReviewInfoBundle edited) {
        this.activity = activity;
        this.original = original;
        this.edited = edited;
    }

    long getReviewId() {
        return activity.reviewId;
    }

    String getName() {
        return edited.title == null || edited.title.equals(original.title) ? null : edited.title;
    }

    /**
     * The new due time in seconds since the epoch.
     */
    String getDueDate() {
        return edited.due_time == original.due_time ? null : String.valueOf(edited.due_time);
    }

    Long[] getAddedReviewers() {
        return missingFrom(edited.reviewers, original.reviewers);
    }

    Long[] getDeletedReviewers() {
        return missingFrom(original.reviewers, edited.reviewers);
    }

    /**
     * The ids of the contacts of from that other lacks; null when there are none.
     */
    private static Long[] missingFrom(Contact[] from, Contact[] other) {
        List<Long> ids = new ArrayList<>();
        if (from != null) {
            for (Contact contact : from) {
                boolean found = false;
                if (other != null) {
                    for (Contact candidate : other) {
                        found |= candidate.id == contact.id;
                    }
                }
                if (!found) {
                    ids.add(contact.id);
                }
            }
        }
        return ids.isEmpty() ? null : ids.toArray(new Long[ids.size()]);
    }
}
