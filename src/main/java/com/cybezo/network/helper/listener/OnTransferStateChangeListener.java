package com.cybezo.network.helper.listener;

import com.cybezo.model.transfer.TransferUpdateable;

/**
 * Hears the state changes of transfer records: the record, its new state and the value the
 * record reported with it (a saved path, a server answer, or null).
 */
public interface OnTransferStateChangeListener<T extends TransferUpdateable> {
    void onStateChanged(T record, Object state, Object data);
}
