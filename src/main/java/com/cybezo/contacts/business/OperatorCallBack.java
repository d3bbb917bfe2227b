package com.cybezo.contacts.business;

import com.cybezo.network.NetworkException;

/**
 * Told the result of a ContactOperatorHelper load; a callback that is no longer valid (its page
 * gone) gets nothing.
 */
public interface OperatorCallBack<T> {
    boolean isValid();

    void onSuccess(T result);

    void onFailed(NetworkException e);
}
