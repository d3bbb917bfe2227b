package com.cybezo.comments.file;

import adapterdelegates.ItemClickListener;

import android.view.View;

import com.cybezo.model.Comment;

class FileCommentListFragment$10 implements ItemClickListener<Comment> {
    final FileCommentListFragment fragment;

    FileCommentListFragment$10(FileCommentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, Comment comment, int position) {
        this.fragment.presenter.openContact(comment.getUserContact());
    }
}
