package com.cybezo.network.scene.target;

import com.cybezo.network.NetworkException;
import com.cybezo.network.scene.NetCallBack;

/**
 * A callback for calls whose answer nobody reads: success and failure are both let go.
 */
public class SimpleNetCallBack<T> implements NetCallBack<T> {
    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onFailure(NetworkException exception) {
    }
}
