package com.cybezo.comments.file;

import com.cybezo.model.Comment;

class FileCommentListFragment$16 implements Runnable {
    final Comment comment;
    final FileCommentListFragment fragment;

    FileCommentListFragment$16(FileCommentListFragment fragment, Comment comment) {
        this.fragment = fragment;
        this.comment = comment;
    }

    @Override
    public void run() {
        this.fragment.adapter.removeComment(this.comment);
    }
}
