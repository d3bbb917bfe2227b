package com.cybezo.comments.file;

import adapterdelegates.ItemClickListener;

import android.view.View;

import com.cybezo.model.Comment;
import com.cybezo.utils.SettingProvider;

class FileCommentListFragment$11 implements ItemClickListener<Comment> {
    final FileCommentListFragment fragment;

    FileCommentListFragment$11(FileCommentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, Comment comment, int position) {
        // Tapping someone else's comment adds its author as an @user in the input. Tapping your
        // own comment does nothing.
        if (SettingProvider.getCurrentUser(this.fragment.getContext()).getId() != comment.user.getId()) {
            this.fragment.inputViewHolder.addAtUser(comment.user, this.fragment.atTextWatcher);
        }
    }
}
