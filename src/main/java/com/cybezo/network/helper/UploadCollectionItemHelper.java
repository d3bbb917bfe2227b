/*
 * Uploads local files into file collections, keeping one record per file in a shared
 * TransferUpdater. upload adds the record and queues a presign request for the collection; when
 * that answers, it builds the upload to the returned URL, and when the upload completes, a commit
 * task submits the uploaded file to the collection. Presign and commit run as tasks on one
 * executer. A presign failure fails the record directly, while a commit failure reaches it through
 * commitListener by the record's index. Records can be removed per collection or per path, which
 * also cancels their upload task.
 */
package com.cybezo.network.helper;

import com.cybezo.model.DataTypes;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.network.NetworkException;
import com.cybezo.network.helper.transfer.UploadFileTools;
import com.cybezo.network.restful.ProcessApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.network.fransfer.base.OnUpdateChangeListener;
import com.network.fransfer.upload.Uploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.TaskExecuter;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Process-wide singleton that uploads files into file collections: a presign for the
 * collection, the upload, then the commit of the uploaded file to the collection.
 */
public class UploadCollectionItemHelper {
    /**
     * Created eagerly; getInstance and the static accessors all read this one instance.
     */
    private static UploadCollectionItemHelper instance = new UploadCollectionItemHelper();

    /**
     * Presign and commit tasks of every upload are queued here, on an executer built with a count
     * of one.
     */
    private TaskExecuter executer = TaskBuilder.newExecuter(1);

    /**
     * Holds the records of all collections together; getUploadRecords filters them by process id.
     */
    TransferUpdater<CollectionUploadRecord> updater = new TransferUpdater<CollectionUploadRecord>();

    /**
     * Records whose commit request is in flight.
     */
    List<CollectionUploadRecord> committingRecords = new CopyOnWriteArrayList<>();

    /**
     * Hears a failed commit by the record's index; the record then fails with that error.
     */
    CommitListener commitListener = new CommitListener() {
        @Override
        public void onCommitFailure(int index, Exception e) {
            // Every record with that index fails, whatever collection it belongs to, since
            // process_id is not checked.
            for (CollectionUploadRecord record : updater.getRecords()) {
                if (record.index == index) {
                    record.onException(e);
                }
            }
        }
    };

    public interface CommitListener {
        void onCommitFailure(int index, Exception e);
    }

    public static UploadCollectionItemHelper getInstance() {
        return instance;
    }

    public static TransferUpdater<CollectionUploadRecord> getTransferManager() {
        return instance.updater;
    }

    /**
     * The records of the collection, in the order they were added.
     */
    public static ArrayList<CollectionUploadRecord> getUploadRecords(long processId) {
        // A fresh list, so callers such as removeRecords can drop records from the updater while
        // iterating it.
        ArrayList<CollectionUploadRecord> records = new ArrayList<>();
        for (CollectionUploadRecord record : instance.updater.getRecords()) {
            if (record.process_id == processId) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * Cancels and drops every record of the collection and returns them.
     */
    public List<CollectionUploadRecord> removeRecords(long processId) {
        ArrayList<CollectionUploadRecord> records = getUploadRecords(processId);
        for (CollectionUploadRecord record : records) {
            // Cancels by the task id shared with the upload task built in upload.
            updater.cancelTask(record.task_id);
            updater.removeRecord(record);
        }
        return records;
    }

    public void removeUploadRequest(long processId, String path) {
        // Every record of the collection whose uploading_file_path equals path is cancelled and
        // dropped, so duplicates of one path all go.
        for (CollectionUploadRecord record : getUploadRecords(processId)) {
            if (record.uploading_file_path.equals(path)) {
                updater.cancelTask(record.task_id);
                updater.removeRecord(record);
            }
        }
    }

    /**
     * Uploads the file at path into the collection and commits it once uploaded.
     */
    public void upload(long processId, String path) {
        final CollectionUploadRecord record = new CollectionUploadRecord(processId, -1, path, new File(path).getName());
        final Uploader.Builder builder = new Uploader.Builder();
        // The id is read from the builder before build, so the record and the upload task built
        // later share it; removeRecords and removeUploadRequest cancel by it.
        record.setTask_id(builder.getTaskId());
        // Added before the presign answers, so getUploadRecords lists the record while it waits.
        updater.addRecord(record);
        executer.execute(new PresignUploadTask(this, processId, new NetCallBack<DataTypes.PreUploadResponse>() {
            @Override
            public void onSuccess(DataTypes.PreUploadResponse response) {
                // The updater's own callback for the record; the wrapper below forwards progress,
                // completion and errors to it and adds the commit step.
                final OnUpdateChangeListener callback = updater.getCallback(record);
                builder.url(response.url).file(record.fileSavePath, "file").transferTools(new UploadFileTools())
                        .callback(new OnUpdateChangeListener() {
                            @Override
                            public void onProgress(long total, long current) {
                                callback.onProgress(total, current);
                            }

                            @Override
                            public void onComplete(String url, String filePath, String result) {
                                callback.onComplete(url, filePath, result);
                                // Queued after the updater's callback has seen completion;
                                // record.index is read now, at completion, and carried by the
                                // task.
                                executer.execute(new CommitRecordTask(UploadCollectionItemHelper.this, record, record.index));
                            }

                            @Override
                            public void onError(Exception e) {
                                callback.onError(e);
                            }
                        });
                updater.addTask(builder.<CollectionUploadRecord>build());
            }

            @Override
            public void onFailure(NetworkException e) {
                // No upload is built when the presign fails; the record takes the error itself.
                record.onException(e);
            }
        }));
    }

    static class PresignUploadTask extends BaseProcessable {
        final UploadCollectionItemHelper helper;
        /**
         * The collection's process id, as upload passes it.
         */
        final long itemId;
        final NetCallBack callback;

        PresignUploadTask(UploadCollectionItemHelper helper, long itemId, NetCallBack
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
            if (callback != null) {
                // NetCallBack only takes a NetworkException, so any other failure is replaced by
                // an unknown one and its cause is not passed on.
                if (e instanceof NetworkException)
                    callback.onFailure(((NetworkException) e));
                else
                    callback.onFailure(new NetworkException(NetworkException.NetExcep.unknown));
            }
        }

        protected void handleResponse(ProcessParam processParam, DataTypes.PreUploadResponse
                createCollectionResponse) {
            // A null answer throws here instead of reaching the callback.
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
            return (DataTypes.PreUploadResponse) NetEngine.request(ProcessApi.presignUpload(itemId)).execute();
        }

    }

    static class CommitRecordTask extends BaseProcessable {
        final UploadCollectionItemHelper helper;
        final CollectionUploadRecord record;
        /**
         * The index the record had when its upload completed; commitListener matches records by
         * it.
         */
        final int index;

        CommitRecordTask(UploadCollectionItemHelper helper, CollectionUploadRecord record,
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
            super.onFailure(e);
            // The failure reaches the record only through commitListener, by index.
            helper.commitListener.onCommitFailure(index, e);
        }

        protected void handleResponse(ProcessParam processParam, DataTypes.CollectionUploadResponse collectionUploadResponse) {
            if (collectionUploadResponse == null) throw new NullPointerException("result");
            record.onCommitSuccess(collectionUploadResponse);
            // Called after the record has taken the answer; this is the only place a record leaves
            // committingRecords.
            helper.committingRecords.remove(record);
        }

        @Override
        protected void onSuccess(ProcessParam processParam, Object o) {
            handleResponse(processParam, (DataTypes.CollectionUploadResponse) o);
        }

        protected DataTypes.CollectionUploadResponse requestResponse(ProcessParam processParam) throws NetworkException {
            // Added before the request is sent, so the record counts as committing while it is in
            // flight.
            helper.committingRecords.add(record);
            // The file id of the record's fileItem, sent as a one-element array with the
            // collection's process id.
            long fileId[] = {record.fileItem.id};
            return (DataTypes.CollectionUploadResponse) NetEngine.request(ProcessApi.submitCollection(record.process_id, fileId, false))
                    .execute();
        }

    }
}
