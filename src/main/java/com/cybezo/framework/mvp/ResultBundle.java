package com.cybezo.framework.mvp;

import com.cybezo.network.NetworkException;

/**
 * The result of a background load: its data, or the exception that stopped it.
 */
public class ResultBundle<T> {
    private T data;
    private NetworkException exception;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public NetworkException getException() {
        return exception;
    }

    public void setException(NetworkException exception) {
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }
}
