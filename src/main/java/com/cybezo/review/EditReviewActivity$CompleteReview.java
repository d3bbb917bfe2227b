/*
 * Marks a review complete on the server as a background task, started from the edit screen's
 * confirm dialog. process reads the "review_id" param, sends the complete request and returns the
 * response's success flag. On a NetworkException it returns false after passing the exception to
 * the activity. onSuccess then acts on that Boolean on the UI thread.
 */
package com.cybezo.review;

import android.app.Activity;

import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ReviewApi;
import com.cybezo.network.scene.NetEngine;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

class EditReviewActivity$CompleteReview extends BaseProcessable {
    final EditReviewActivity activity;

    EditReviewActivity$CompleteReview(EditReviewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Object process(ProcessParam param) {
        // The value is put as a long by showCompleteDialog, so this cast unboxes it back to the
        // review's ID.
        long reviewId = (Long) param.get("review_id");
        try {
            return ((DataTypes.SimpleResponse) NetEngine.request(ReviewApi.completeReview(reviewId)).execute()).success;
        } catch (NetworkException e1) {
            activity.handleException(e1);
        }
        // Reached only after a network failure, so onSuccess sees false and the screen stays open.
        return false;
    }

    @Override
    protected void onSuccess(ProcessParam param, final Object response) {
        // No UI work once the activity is finishing. Only a successful completion disables the
        // button and closes the screen, with RESULT_OK so the detail page loads the review again.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // response is the Boolean returned by process; false leaves the button and
                    // screen as they are.
                    if ((boolean) response) {
                        activity.holder.completedView.setEnabled(false);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
            });
        }
    }
}
