package com.cybezo.tools;

import android.content.Context;

import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells the pages that registered under a key when the network comes and goes (as the tools
 * receiver learns it), and tells the user when a request failed for want of a network.
 */
public enum NetConnectionManager {
    INSTANCE;

    public interface NetConnectionListener {
        void onNetAppear();

        void onNetDisappear();
    }

    private final Map<String, NetConnectionListener> listeners = new LinkedHashMap<>();

    /**
     * A listener registered again under the same key replaces the earlier one.
     */
    public synchronized void registerNetConnectionListener(String key, NetConnectionListener listener) {
        listeners.put(key, listener);
    }

    public synchronized void unregisterNetConnectionListener(String key) {
        listeners.remove(key);
    }

    void onNetworkStateChanged(boolean connected) {
        List<NetConnectionListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners.values());
        }
        for (NetConnectionListener listener : current) {
            if (connected) {
                listener.onNetAppear();
            } else {
                listener.onNetDisappear();
            }
        }
    }

    public void handleNetDisconnectEvent(Context context) {
        MessageToast.show(context, context.getString(R.string.network_disconnected), ToastType.error);
    }
}
