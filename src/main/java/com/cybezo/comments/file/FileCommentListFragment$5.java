package com.cybezo.comments.file;

import android.view.View;

class FileCommentListFragment$5 implements View.OnClickListener {
    final FileCommentListFragment fragment;

    FileCommentListFragment$5(FileCommentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // "Go to folder" in the header.
        if (this.fragment.file != null) {
            this.fragment.presenter.gotoFileFolder(this.fragment.file);
        }
    }
}
