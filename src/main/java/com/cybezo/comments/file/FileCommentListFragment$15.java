package com.cybezo.comments.file;

class FileCommentListFragment$15 implements Runnable {
    final FileCommentListFragment fragment;

    FileCommentListFragment$15(FileCommentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Scrolls to one row above the first unread item, so an unread item at index 5 scrolls to
        // 4. An index of 0 stays 0, which scrollToPosition ignores. With no unread item it scrolls
        // to the end.
        int position = this.fragment.unreadTipPresenter.indexOfUnread(this.fragment.adapter.getItems());
        if (position >= 0) {
            if (position < 1) {
                position = 0;
            } else {
                position--;
            }
            this.fragment.scrollToPosition(position, false);
            return;
        }
        this.fragment.scrollToLast(false);
    }
}
