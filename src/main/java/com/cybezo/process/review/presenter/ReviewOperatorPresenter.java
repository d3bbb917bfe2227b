/*
 * Sends review starts and reviewer actions to the server and fans out each result to every view
 * attached at that moment. All public actions go through submit, which queues the request and
 * posts the result to the UI thread. The result is then passed to each attached view through the
 * Answer given for that action, and a failure goes to page.handleException alone. Views are
 * attached and detached by name, so one presenter can serve several parts of a page.
 */
package com.cybezo.process.review.presenter;

import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.process.review.ReviewSubmitRequest;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ReviewApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetParams;
import com.cybezo.process.review.view.IReviewOperatorView;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts a review and carries out a reviewer's pass, reject or send-back (/review/start,
 * /review/submit). The answers go, on the main thread, to the views attached under their page
 * names; a failed request goes to the page's exception handling.
 */
public class ReviewOperatorPresenter {
    /**
     * Action codes sent with the submit request: pass 1, reject 2, back 3.
     */
    public static final int ACTION_PASS = 1;
    public static final int ACTION_REJECT = 2;
    public static final int ACTION_BACK = 3;

    private final BasePageInterface page;
    /**
     * Keyed by name: attaching again under a name replaces the earlier view, and detach removes
     * only that entry.
     */
    private final Map<String, IReviewOperatorView> views = new HashMap<>();

    public ReviewOperatorPresenter(BasePageInterface page) {
        this.page = page;
    }

    public void attach(String name, IReviewOperatorView view) {
        views.put(name, view);
    }

    public void detach(String name) {
        views.remove(name);
    }

    public void startReview(ReviewSubmitRequest request) {
        // The same path reports the start of a review; the view hears onReviewStarted.
        submit(ReviewApi.startReview(request), new Answer() {
            @Override
            public void tell(IReviewOperatorView view, boolean success) {
                view.onReviewStarted(success);
            }
        });
    }

    public void pass(long reviewId, long targetId, String comment) {
        submit(ReviewApi.submitReviewAction(reviewId, ACTION_PASS, comment), new Answer() {
            @Override
            public void tell(IReviewOperatorView view, boolean success) {
                view.onPassDone(success);
            }
        });
    }

    public void reject(long reviewId, long targetId, String comment) {
        submit(ReviewApi.submitReviewAction(reviewId, ACTION_REJECT, comment), new Answer() {
            @Override
            public void tell(IReviewOperatorView view, boolean success) {
                view.onRejectDone(success);
            }
        });
    }

    /**
     * Sends the review back to the step definition targetId.
     */
    public void back(long reviewId, long targetId, String comment) {
        // Only send-back passes targetId to the server, as the target step of the request.
        submit(ReviewApi.submitReviewWithTarget(reviewId, ACTION_BACK, targetId, comment), new Answer() {
            @Override
            public void tell(IReviewOperatorView view, boolean success) {
                view.onBackDone(success);
            }
        });
    }

    /**
     * Chooses which view callback an action's answer goes to, so submit stays shared by all four
     * actions.
     */
    private interface Answer {
        void tell(IReviewOperatorView view, boolean success);
    }

    private void submit(NetParams<DataTypes.SimpleResponse> params, final Answer answer) {
        NetEngine.request(params).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(final DataTypes.SimpleResponse result) {
                page.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The views are read when the answer arrives, so a view detached before
                        // then is not told. A null result counts as a failure, just like success
                        // being false.
                        for (IReviewOperatorView view : views.values()) {
                            answer.tell(view, result != null && result.success);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final NetworkException exception) {
                page.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, no attached view is called; the views hear nothing of it.
                        page.handleException(exception);
                    }
                });
            }
        });
    }
}
