package com.cybezo.comments.file;

import android.content.Context;
import android.widget.EditText;

import com.cybezo.comments.AtTextWatcher;

class FileCommentListFragment$7 extends AtTextWatcher {
    final FileCommentListFragment fragment;

    FileCommentListFragment$7(FileCommentListFragment fragment, Context context, EditText editText) {
        super(context, editText);
        this.fragment = fragment;
    }

    @Override
    protected void onPickFriend(long id, String currentUserName) {
        // The members of the file can be mentioned; the picker answers request 203.
        if (this.fragment.file != null) {
            this.fragment.presenter.editMembers(this.fragment, this.fragment.file);
        }
    }
}
