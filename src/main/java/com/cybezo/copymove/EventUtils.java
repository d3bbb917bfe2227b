package com.cybezo.copymove;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the copy/move events on the default EventBus.
 */
public class EventUtils {
    private static final EventUtils INSTANCE = new EventUtils();

    public static EventUtils getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
