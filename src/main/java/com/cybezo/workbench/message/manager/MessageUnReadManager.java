package com.cybezo.workbench.message.manager;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the number of unread messages (from the account info and the message list) and tells the
 * EventBus subscribers, such as the message tab's badge, when it changes.
 */
public class MessageUnReadManager {
    private static final MessageUnReadManager instance = new MessageUnReadManager();

    private int unReadCount;

    private MessageUnReadManager() {
    }

    public static MessageUnReadManager getInstance() {
        return instance;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void updateUnReadCount(int count) {
        unReadCount = Math.max(count, 0);
        EventBus.getDefault().post(new MessageEvent(unReadCount));
    }
}
