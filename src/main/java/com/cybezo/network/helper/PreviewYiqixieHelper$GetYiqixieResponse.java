/*
 * Base task that fetches a Yiqixie response for a file on the task pool. process reads the file
 * from the "fileItem" param and calls the subclass's fetchResponse. The outcome goes to the
 * callback registered for that file in PreviewYiqixieHelper.instance.callbacks. Both onFailure and
 * handleResponse remove that callback afterwards, so each registration serves one result.
 */
package com.cybezo.network.helper;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * 异步获取信息
 */
abstract class PreviewYiqixieHelper$GetYiqixieResponse extends BaseProcessable {
    /**
     * Set in requestResponse from the "fileItem" param. The callback lookups in onFailure and
     * handleResponse depend on process having set it first.
     */
    private FileItem fileItem;

    @Override
    protected Object process(ProcessParam processParam) throws NetworkException {
        return requestResponse(processParam);
    }

    @Override
    protected void onFailure(Exception e) {
        // Only a NetworkException reaches the callback; other errors are just printed.
        PreviewYiqixieHelper$GetYiqixieStateCallback stateCallback = (PreviewYiqixieHelper$GetYiqixieStateCallback) PreviewYiqixieHelper.instance.callbacks.get(fileItem);
        if (stateCallback != null) {
            if (e instanceof NetworkException) {
                stateCallback.onStateError((NetworkException) e);
            } else {
                e.printStackTrace();
            }
        }
        // Removed even when no callback was found.
        PreviewYiqixieHelper.removeCallback(fileItem);
    }

    protected void handleResponse(ProcessParam processParam, DataTypes.YiqixieResponse yiqixieResponse) {
        // A null result throws before the callback is called or removed.
        if (yiqixieResponse == null)
            throw new NullPointerException("result");
        PreviewYiqixieHelper$GetYiqixieStateCallback stateCallback = (PreviewYiqixieHelper$GetYiqixieStateCallback) PreviewYiqixieHelper.instance.callbacks.get(fileItem);
        if (stateCallback != null) {
            stateCallback.onStateResolved(fileItem, yiqixieResponse.url);
        }
        PreviewYiqixieHelper.removeCallback(fileItem);
    }

    @Override
    protected void onSuccess(ProcessParam processParam, Object o) {
        // The object is the DataTypes.YiqixieResponse returned by fetchResponse through process.
        handleResponse(processParam, ((DataTypes.YiqixieResponse) o));
    }

    /** 通过接口请求信息 */
    protected DataTypes.YiqixieResponse requestResponse(ProcessParam processParam) throws NetworkException {
        // The param must hold a FileItem under "fileItem"; a value of another type fails this
        // cast.
        fileItem = (FileItem) processParam.get("fileItem");
        return fetchResponse(fileItem);
    }

    abstract DataTypes.YiqixieResponse fetchResponse(FileItem fileItem) throws NetworkException;
}
