package com.cybezo.process.collection;

import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.network.NetworkException;

/**
 * The outcome of an item operation as the collection pages read it: the result, or the failure's
 * HTTP-like code (0 when the request never got an answer).
 */
public abstract class SimpleOnActionResultListener<T> implements ItemOperatorHelper.OnItemOperatorCallback<T> {
    public abstract void onFailure(int errorCode);

    @Override
    public void onFailure(NetworkException exception) {
        onFailure(exception.getStatusCode());
    }
}
