package com.cybezo.tools;

import com.cybezo.utils.AppDebug;

/**
 * Carries what the tools receiver learns, such as whether any network is connected, to the rest
 * of the app.
 */
public class ToolProcessMessenger {
    private static final ToolProcessMessenger instance = new ToolProcessMessenger();

    private volatile boolean networkConnected = true;

    public static ToolProcessMessenger getInstance() {
        return instance;
    }

    public void sendNetworkState(boolean connected) {
        AppDebug.debug("ToolProcessMessenger", "network connected: " + connected);
        networkConnected = connected;
        NetConnectionManager.INSTANCE.onNetworkStateChanged(connected);
    }

    public boolean isNetworkConnected() {
        return networkConnected;
    }
}
