package com.cybezo.comments.file;

import com.cybezo.widget.view.KeyboardLayout;

class FileCommentListFragment$3 implements KeyboardLayout.OnKbdStateListener {
    final FileCommentListFragment fragment;

    FileCommentListFragment$3(FileCommentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onKeyboardStateChanged(int keyboardState) {
        // The newest comments stay in sight above the keyboard.
        if (keyboardState == KeyboardLayout.KEYBOARD_STATE_SHOW) {
            this.fragment.scrollToLast(true);
        }
    }
}
