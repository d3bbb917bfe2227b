package com.cybezo.comments.file;

import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.network.scene.NetCallBack;

class FileCommentPresenter$8 implements NetCallBack<DataTypes.SimpleResponse> {
    final Comment comment;
    final FileCommentPresenter presenter;

    FileCommentPresenter$8(FileCommentPresenter presenter, Comment comment) {
        this.presenter = presenter;
        this.comment = comment;
    }

    @Override
    public void onSuccess(DataTypes.SimpleResponse result) {
        this.presenter.view.removeComment(this.comment);
    }

    @Override
    public void onFailure(NetworkException exception) {
        this.presenter.handleError(exception);
    }
}
