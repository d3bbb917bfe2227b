package com.cybezo.workbench.message;

import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.message.Message;

/**
 * A page a message of the messages tab opens, showing what the message is about.
 */
public abstract class BaseMessageDetailActivity extends BaseActionBarActivity {
    /**
     * The message the page was opened for; null when it was opened without one.
     */
    protected abstract Message getMessage();
}
