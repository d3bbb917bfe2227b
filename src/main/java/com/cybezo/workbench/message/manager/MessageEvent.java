package com.cybezo.workbench.message.manager;

/**
 * Posted on the EventBus when the count of unread messages changes.
 */
public class MessageEvent {
    public final int unreadCount;

    public MessageEvent(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
