package com.cybezo.comments.file;

import com.cybezo.model.Comment;
import com.cybezo.xmut.R;

class FileCommentListFragment$17 implements Runnable {
    final Comment comment;
    final FileCommentListFragment fragment;

    FileCommentListFragment$17(FileCommentListFragment fragment, Comment comment) {
        this.fragment = fragment;
        this.comment = comment;
    }

    @Override
    public void run() {
        // A null comment still scrolls to the end. On success the input is cleared and its hint
        // restored.
        if (this.comment != null) {
            this.fragment.adapter.addComment(this.comment);
            this.fragment.inputViewHolder.setText("");
            this.fragment.inputViewHolder.setHint(this.fragment.getString(R.string.report_comment));
        }
        this.fragment.scrollToLast(true);
    }
}
