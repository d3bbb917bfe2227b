package com.cybezo.network.repretation;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts representation events on the default EventBus, tagged with a file version key.
 */
public class OssEventBus {
    public static void post(RepretationStateEvent event, String fileVersionKey) {
        event.fileVersionKey = fileVersionKey;
        EventBus.getDefault().post(event);
    }
}
