package com.cybezo.comments.file;

import com.cybezo.dialog.LoadingBuilder;

import io.reactivex.functions.Action;

class FileCommentPresenter$4 implements Action {
    final FileCommentPresenter presenter;

    FileCommentPresenter$4(FileCommentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        // Dismisses the sending dialog that sendComment opened.
        LoadingBuilder.dismiss(this.presenter.getPageInterface().getSupportFragmentManager());
    }
}
