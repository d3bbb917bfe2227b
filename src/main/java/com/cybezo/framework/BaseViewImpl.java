package com.cybezo.framework;

import com.cybezo.model.OperationCollectBean;

/**
 * A view told when an operation of its presenter ends: the result, or the error that stopped it.
 */
public abstract class BaseViewImpl<T> {
    public abstract void onComplete(OperationCollectBean<T> result, Throwable error);
}
