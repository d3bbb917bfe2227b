package com.cybezo.comments.file;

import android.view.View;

import com.cybezo.model.Comment;

import java.util.List;

class FileCommentListFragment$14 implements Runnable {
    final List<Comment> comments;
    final FileCommentListFragment fragment;

    FileCommentListFragment$14(FileCommentListFragment fragment, List<Comment> comments) {
        this.fragment = fragment;
        this.comments = comments;
    }

    @Override
    public void run() {
        // Ends the loading and refreshing states started by showLoading and a pull.
        this.fragment.refreshLayout.setRefreshing(false);
        this.fragment.pageContainer.setIsLoading(false);
        this.fragment.commentContent.setVisibility(View.VISIBLE);
        this.fragment.showComments(this.comments);
    }
}
