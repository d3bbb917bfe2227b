package com.cybezo.workbench.message.view;

/**
 * A page showing the entries of one message thread.
 */
public interface IChildMessageListView {
    void onReadMarked(long... messageId);
}
