/*
 * Sends the edited review to the server as a background task and, on success, hands the updated
 * review back to the caller. process reads the "edit_session" param built in submitChanges and
 * returns the server's response. It returns null when the session is missing or a NetworkException
 * occurs. onSuccess dismisses the loading dialog on the UI thread and, only for a ReviewInfoBundle
 * response, rebinds it, returns it with RESULT_OK and finishes.
 */
package com.cybezo.review;

import android.app.Activity;
import android.content.Intent;

import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ReviewApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

class EditReviewActivity$EditReviewInfo extends BaseProcessable {
    final EditReviewActivity activity;

    EditReviewActivity$EditReviewInfo(EditReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object process(ProcessParam param) {
        // The session carries the review ID, name, added and deleted reviewers and due date that
        // the edit request needs.
        EditReviewActivity$EditReviewSession params = (EditReviewActivity$EditReviewSession) param.get("edit_session");
        try {
            if(params != null)
                return NetEngine.request(ReviewApi.editReview(params.getReviewId(),
                        params.getName(),
                        params.getAddedReviewers(),
                        params.getDeletedReviewers(),
                        params.getDueDate())).execute();
        } catch (NetworkException e1) {
            // A validation error is shown as an invalid-contact toast and the member list is
            // refreshed; any other network error goes to the activity's general handler.
            if (e1.getExceptionType() == NetworkException.NetExcep.action_validation_error) {
                activity.showToast(activity.getString(R.string.exception_invalid_contact), ToastType.error);
                if (activity.memberFragment != null) {
                    activity.memberFragment.refreshOnUiThread();
                }
            } else {
                activity.handleException(e1);
            }
        }
        // null makes onSuccess only dismiss the loading dialog, so the screen stays open for
        // another try.
        return null;
    }

    @Override
    protected void onSuccess(ProcessParam param, final Object response) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog shown by submitChanges is dismissed for every outcome, including
                    // failure.
                    LoadingBuilder.dismiss(activity.getSupportFragmentManager());
                    if(response != null && response instanceof DataTypes.ReviewInfoBundle) {
                        activity.reviewInfo = (DataTypes.ReviewInfoBundle) response;
                        activity.holder.bindReviewInfo(activity.reviewInfo);

                        Intent intent = new Intent();
                        // The caller receives the server's copy under "review_info", the same key
                        // this screen reads in onCreate.
                        intent.putExtra("review_info", (DataTypes.ReviewInfoBundle) response);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }
            });

        }

    }
}
