package com.cybezo.comments.file;

import android.content.Context;

import com.cybezo.comments.delegate.CommentItemDelegate;
import com.cybezo.utils.SettingProvider;

class FileCommentListFragment$9 extends CommentItemDelegate {
    final FileCommentListFragment fragment;

    FileCommentListFragment$9(FileCommentListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected long getCurrentUserId() {
        return SettingProvider.getCurrentUser(this.fragment.getContext()).getId();
    }
}
