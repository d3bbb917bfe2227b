package com.cybezo.comments.file;

import android.support.v4.widget.SwipeRefreshLayout;

class FileCommentListFragment$2 implements SwipeRefreshLayout.OnRefreshListener {
    final FileCommentListFragment fragment;

    FileCommentListFragment$2(FileCommentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        this.fragment.presenter.loadCommentsAndFile(this.fragment.fileId, this.fragment.messageId);
    }
}
