package com.cybezo.network.scene;

import com.cybezo.json.JSON;
import com.network.fransfer.base.OnUpdateChangeListener;

/**
 * The callback of an upload whose answer is the JSON of a T: onSuccess gets the parsed answer
 * (null when there is none), onFailure the error.
 */
public abstract class CallBackUiAdapter<T> implements OnUpdateChangeListener {
    private final Class<T> resultType;

    public CallBackUiAdapter(Class<T> resultType) {
        this.resultType = resultType;
    }

    protected abstract void onSuccess(T response);

    protected void onFailure(Exception e) {
    }

    @Override
    public void onProgress(long total, long current) {
    }

    @Override
    public void onComplete(String url, String filePath, String result) {
        onSuccess(result == null ? null : JSON.<T>fromJson(result, resultType));
    }

    @Override
    public void onError(Exception e) {
        onFailure(e);
    }
}
