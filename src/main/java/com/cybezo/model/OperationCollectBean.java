package com.cybezo.model;

/**
 * The result an operation hands to its view.
 */
public class OperationCollectBean<T> {
    private final T result;

    public OperationCollectBean(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
