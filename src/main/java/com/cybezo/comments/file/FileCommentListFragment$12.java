package com.cybezo.comments.file;

import adapterdelegates.ItemClickListener;

import android.content.Context;
import android.view.View;

import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.model.Comment;
import com.cybezo.xmut.R;

class FileCommentListFragment$12 implements ItemClickListener<Comment> {
    final FileCommentListFragment fragment;

    FileCommentListFragment$12(FileCommentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, Comment comment, int position) {
        // Copies a text comment to the clipboard and confirms it with a toast. Voice comments are
        // skipped.
        if (!comment.is_voice) {
            ThirdPartyRedirect.copyToClipboard((Context) this.fragment.getActivity(), comment.content);
            MessageToast.show(this.fragment.getActivity(), this.fragment.getString(R.string.copy_been_copied));
        }
    }
}
