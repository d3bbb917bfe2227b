package com.cybezo.process.review.presenter;

import android.app.Activity;
import android.content.Intent;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.process.review.ReviewFileItem;

import java.util.ArrayList;

/**
 * Opens the review pages: starting a review of files, and the reviews of an item. The pages come
 * with the review area; they are looked up by name when opened.
 */
public class ReviewRedirectorPresenter {

    public void sendReview(Activity activity, ArrayList<FileItem> fileItems) {
        Intent intent = new Intent().setClassName(activity, "com.cybezo.process.review.ReviewInitActivity");
        intent.putExtra("ItemLists", new ArrayList<>(ReviewFileItem.from(fileItems)));
        activity.startActivity(intent);
    }

    public void manageReview(Activity activity, BaseItem item) {
        Intent intent = new Intent().setClassName(activity, "com.cybezo.process.review.ReviewListActivity");
        intent.putExtra("ItemInfo", item);
        activity.startActivity(intent);
    }
}
