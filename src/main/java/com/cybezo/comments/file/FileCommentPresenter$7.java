package com.cybezo.comments.file;

import android.content.DialogInterface;

import com.cybezo.model.Comment;

class FileCommentPresenter$7 implements DialogInterface.OnClickListener {
    final Comment comment;
    final FileCommentPresenter presenter;

    FileCommentPresenter$7(FileCommentPresenter presenter, Comment comment) {
        this.presenter = presenter;
        this.comment = comment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.presenter.deleteComment(this.comment);
        }
    }
}
