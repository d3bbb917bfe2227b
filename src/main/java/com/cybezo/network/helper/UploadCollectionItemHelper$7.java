package com.cybezo.network.helper;

import com.cybezo.model.DataTypes;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ProcessApi;
import com.cybezo.network.scene.NetEngine;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Commits one upload record to its process and keeps the record in committingRecords while the
 * request is in flight.
 */
class UploadCollectionItemHelper$7 extends BaseProcessable {
    final UploadCollectionItemHelper helper;
    final CollectionUploadRecord record;
    final int index;

    UploadCollectionItemHelper$7(UploadCollectionItemHelper helper, CollectionUploadRecord record,
            int index) {
        super();
        this.helper = helper;
        this.record = record;
        this.index = index;
    }

    @Override
    protected Object process(ProcessParam processParam) throws NetworkException {
        return requestResponse(processParam);
    }

    @Override
    protected void onFailure(Exception e) {
        // The base handling runs first, then the listener is told which index failed.
        super.onFailure(e);
        // On failure the record stays in committingRecords. Only success removes it.
        helper.commitListener.onCommitFailure(index, e);
    }

    protected void handleResponse(ProcessParam processParam, DataTypes.CollectionUploadResponse collectionUploadResponse) {
        if (collectionUploadResponse == null) throw new NullPointerException("result");
        record.onCommitSuccess(collectionUploadResponse);
        helper.committingRecords.remove(record);
    }

    @Override
    protected void onSuccess(ProcessParam processParam, Object o) {
        handleResponse(processParam, (DataTypes.CollectionUploadResponse) o);
    }

    protected DataTypes.CollectionUploadResponse requestResponse(ProcessParam processParam) throws NetworkException {
        // Added before the request starts, so the record counts as committing for as long as the
        // request is in flight.
        helper.committingRecords.add(record);
        // A single-element array, so each commit carries exactly one file.
        long fileId[] = {record.fileItem.id};
        return (DataTypes.CollectionUploadResponse) NetEngine.request(ProcessApi.submitCollection(record.process_id, fileId, false))
                .execute();
    }

}
