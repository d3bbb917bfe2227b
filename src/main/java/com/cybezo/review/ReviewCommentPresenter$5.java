package com.cybezo.review;

import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.network.scene.NetCallBack;

/**
 * The answer to deleting a comment: the page drops the row, or the error is shown.
 */
class ReviewCommentPresenter$5 implements NetCallBack<DataTypes.SimpleResponse> {
    final ReviewCommentPresenter presenter;
    final Comment comment;

    ReviewCommentPresenter$5(ReviewCommentPresenter presenter, Comment comment) {
        this.presenter = presenter;
        this.comment = comment;
    }

    @Override
    public void onSuccess(DataTypes.SimpleResponse result) {
        presenter.view.onCommentDeleted(comment);
    }

    @Override
    public void onFailure(NetworkException exception) {
        presenter.handleError(exception);
    }
}
