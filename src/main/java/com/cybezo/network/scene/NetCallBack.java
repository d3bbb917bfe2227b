package com.cybezo.network.scene;

import com.cybezo.network.NetworkException;

/**
 * Result of NetRequest.enqueue; both methods run on the engine's pool thread.
 */
public interface NetCallBack<T> {
    void onSuccess(T result);

    void onFailure(NetworkException exception);
}
