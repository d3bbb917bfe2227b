package com.cybezo.network.scene;

import android.os.Handler;
import android.os.Looper;

import com.cybezo.network.NetworkException;

/**
 * A NetCallBack whose answer goes to onLogicSuccess; onExecuteSuccess runs its work on the main
 * thread. Failures are let go unless onFailure is overridden.
 */
public abstract class NetCallback<T> implements NetCallBack<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void onSuccess(T result) {
        onLogicSuccess(result);
    }

    public void onLogicSuccess(T result) {
    }

    protected void onExecuteSuccess(Runnable runnable) {
        MAIN.post(runnable);
    }

    @Override
    public void onFailure(NetworkException exception) {
    }
}
