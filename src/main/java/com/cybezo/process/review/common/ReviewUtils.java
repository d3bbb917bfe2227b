package com.cybezo.process.review.common;

import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.process.review.BaseReviewNode;
import com.cybezo.model.process.review.ReviewProcess;
import com.cybezo.xmut.R;

/**
 * Helpers of the review pages: the blocking loading dialog a page shows while its request runs,
 * and the step a review is at.
 */
public class ReviewUtils {

    public static void showLoading(BaseActivity activity, String tag) {
        LoadingBuilder.builder().setMessage(activity.getString(R.string.loading_1_with_ending)).setCancelable(false).build()
                .show(activity.getSupportFragmentManager());
    }

    public static void dismissLoading(BaseActivity activity, String tag) {
        LoadingBuilder.dismiss(activity.getSupportFragmentManager());
    }

    /**
     * A failed request ends the page's loading.
     */
    public static void onNetworkError(BaseActivity activity, String tag) {
        dismissLoading(activity, tag);
    }

    /**
     * The page's first load is over: its loading ends.
     */
    public static void showEmptyState(BaseActivity activity, String tag) {
        dismissLoading(activity, tag);
    }

    /**
     * The step being processed; null once the review has ended.
     */
    public static BaseReviewNode getCurrentNode(ReviewProcess process) {
        if (process == null || process.review == null || process.review.process_definition_history == null) {
            return null;
        }
        for (BaseReviewNode node : process.review.process_definition_history) {
            if (node.status == BaseReviewNode.STATUS_PROCESSING) {
                return node;
            }
        }
        return null;
    }
}
