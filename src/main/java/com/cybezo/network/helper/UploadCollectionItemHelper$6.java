package com.cybezo.network.helper;

import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ProcessApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Requests presigned upload data for itemId and passes the response to the callback.
 */
class UploadCollectionItemHelper$6 extends BaseProcessable {
    final UploadCollectionItemHelper helper;
    final long itemId;
    final NetCallBack callback;

    UploadCollectionItemHelper$6(UploadCollectionItemHelper helper, long itemId, NetCallBack
            callback) {
        super();
        this.helper = helper;
        this.itemId = itemId;
        this.callback = callback;
    }

    @Override
    protected Object process(ProcessParam processParam) throws NetworkException {
        return requestResponse(processParam);
    }


    @Override
    protected void onFailure(Exception e) {
        // A null callback is allowed. Results are then dropped.
        if (callback != null) {
            if (e instanceof NetworkException)
                callback.onFailure(((NetworkException) e));
            else
                callback.onFailure(new NetworkException(NetworkException.NetExcep.unknown));
        }
    }

    protected void handleResponse(ProcessParam processParam, DataTypes.PreUploadResponse
            createCollectionResponse) {
        // A null response throws here, so the callback sees only non-null results.
        if (createCollectionResponse == null) throw new NullPointerException("result");
        if (createCollectionResponse != null && callback != null) {
            callback.onSuccess(createCollectionResponse);
        }
    }

    @Override
    protected void onSuccess(ProcessParam processParam, Object o) {
        handleResponse(processParam, (DataTypes.PreUploadResponse) o);
    }

    protected DataTypes.PreUploadResponse requestResponse(ProcessParam processParam) throws NetworkException {
        // Uses the default engine, not the preview engine that the preview helpers use.
        return (DataTypes.PreUploadResponse) NetEngine.request(ProcessApi.presignUpload(itemId)).execute();
    }

}
