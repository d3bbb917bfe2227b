package com.cybezo.comments.file;

import android.support.v7.widget.RecyclerView;

import com.cybezo.utils.SystemHelper;

class FileCommentListFragment$8 extends RecyclerView.OnScrollListener {
    final FileCommentListFragment fragment;

    FileCommentListFragment$8(FileCommentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Dragging the list puts the keyboard away.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            SystemHelper.hideSoftInput(this.fragment.inputViewHolder.getEditText());
        }
    }
}
