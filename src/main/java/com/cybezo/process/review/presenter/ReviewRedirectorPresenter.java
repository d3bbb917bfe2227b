package com.cybezo.process.review.presenter;

import android.app.Activity;
import android.content.Intent;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.process.review.ReviewAtInputActivity;
import com.cybezo.process.review.ReviewInitActivity;
import com.cybezo.process.review.ReviewInputActivity;
import com.cybezo.process.review.ReviewListActivity;

import java.util.ArrayList;

/**
 * Opens the review pages: starting a review of files, the reviews of an item, the remark input
 * and the note of a send-back.
 */
public class ReviewRedirectorPresenter {

    public void sendReview(Activity activity, ArrayList<FileItem> fileItems) {
        Intent intent = new Intent(activity, ReviewInitActivity.class);
        intent.putExtra("ItemLists", new ArrayList<>(ReviewFileItem.from(fileItems)));
        activity.startActivity(intent);
    }

    public void manageReview(Activity activity, BaseItem item) {
        Intent intent = new Intent(activity, ReviewListActivity.class);
        intent.putExtra("ItemInfo", item);
        activity.startActivity(intent);
    }

    /**
     * The text input of up to max characters; its text comes back to request 43 as "string".
     */
    public void openInputPage(Activity activity, int max, String content, String hint) {
        activity.startActivityForResult(new Intent(activity, ReviewInputActivity.class)
                .putExtra("max", max).putExtra("content", content).putExtra("hint", hint), 43);
    }

    /**
     * The note sending the review reviewId back to the step definition targetId; it answers
     * request 8.
     */
    public void redirect(Activity activity, long reviewId, long targetId) {
        activity.startActivityForResult(new Intent(activity, ReviewAtInputActivity.class)
                .putExtra("action", ReviewAtInputActivity.Companion.getActionBack()).putExtra("reviewId", reviewId)
                .putExtra("targetId", targetId), 8);
    }
}
