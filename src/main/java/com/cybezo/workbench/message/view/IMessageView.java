package com.cybezo.workbench.message.view;

import com.cybezo.model.message.IMessageBean;

/**
 * A page showing messages, told when the presenter has changed or removed one.
 */
public interface IMessageView {
    void onMessageUpdated(IMessageBean bean);

    void onMessageDeleted(IMessageBean bean);
}
