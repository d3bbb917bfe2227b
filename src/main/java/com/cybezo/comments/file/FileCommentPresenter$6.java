package com.cybezo.comments.file;

import android.content.DialogInterface;

class FileCommentPresenter$6 implements DialogInterface.OnClickListener {
    final FileCommentPresenter presenter;

    FileCommentPresenter$6(FileCommentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The comments can't be shown: the page closes.
        this.presenter.view.exitIfNeeded();
    }
}
