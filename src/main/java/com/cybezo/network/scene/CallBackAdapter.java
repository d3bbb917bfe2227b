package com.cybezo.network.scene;

import android.content.Context;

import com.cybezo.network.NetworkException;

/**
 * Turns the response R into the T the wrapped callback wants; failures pass through unchanged.
 */
public abstract class CallBackAdapter<R, T> implements NetCallBack<R> {
    protected final Context context;
    private final NetCallBack<T> callBack;

    public CallBackAdapter(Context context, NetCallBack<T> callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    protected abstract T deal(R result);

    @Override
    public void onSuccess(R result) {
        callBack.onSuccess(deal(result));
    }

    @Override
    public void onFailure(NetworkException exception) {
        callBack.onFailure(exception);
    }
}
