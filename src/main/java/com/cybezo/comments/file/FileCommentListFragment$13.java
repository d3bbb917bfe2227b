package com.cybezo.comments.file;

import android.view.View;

import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.model.Comment;

class FileCommentListFragment$13 implements OnSwipeMenuClickListener<Comment> {
    final FileCommentListFragment fragment;

    FileCommentListFragment$13(FileCommentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSwipeMenuClicked(View view, String action, Comment comment, int which) {
        this.fragment.presenter.onDeleteDialogClick(comment, action);
    }
}
