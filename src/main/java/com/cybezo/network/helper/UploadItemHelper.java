/*
 * Keeps one shared list of upload records and starts each upload in two steps: a pre-upload
 * request for the record's folder and target file, then an upload task built from the URL in its
 * answer. addRecord gives the record a task id from a fresh Uploader.Builder, registers it with
 * the TransferUpdater and calls send. send queues the pre-upload on a private executer. On success
 * the builder gets the URL, file path, UploadFileTools and the updater's callback for that record,
 * and the built task goes to the updater. On failure the exception is stored on the record, and
 * the state listener set up in the constructor uses it to tell a retry from a first start.
 */
package com.cybezo.network.helper;

import com.cybezo.listfilter.FilterList;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.transfer.BaseState;
import com.cybezo.model.transfer.UploadRecord;
import com.cybezo.network.NetworkException;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;
import com.cybezo.network.helper.transfer.UploadFileTools;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.utils.AppDebug;
import com.network.fransfer.upload.Uploader;

import java.util.ArrayList;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.TaskExecuter;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class UploadItemHelper {
    /**
     * Created eagerly when the class loads, so every static accessor below works on this one
     * updater.
     */
    private static UploadItemHelper instance = new UploadItemHelper();

    /**
     * Every pre-upload request from send runs on this executer, created with a count of 1.
     */
    private TaskExecuter executer = TaskBuilder.newExecuter(1);

    TransferUpdater<UploadRecord> updater;

    private UploadItemHelper() {
        updater = new TransferUpdater<UploadRecord>();
        updater.setUploader(new Uploader<UploadRecord>() {
            @Override
            public void upLoad(UploadRecord uploadRecord, Uploader.ProgressListener listener) throws Exception {
                // Upload tasks are built once the pre-upload request has answered.
            }
        });
        // A failed record started again (tapped to retry) is sent again, from its pre-upload.
        updater.addListener(new OnTransferStateChangeListener<UploadRecord>() {
            @Override
            public void onStateChanged(UploadRecord record, Object state, Object data) {
                // Only a change to start on a record that still holds an exception counts as a
                // retry. A first start, or any other state, returns here, so addRecord's own send
                // is not repeated.
                if (!BaseState.start.equals(state) || record.exception == null) {
                    return;
                }
                // The exception is cleared before sending again, so a further start event during
                // the new pre-upload is not taken as another retry.
                record.exception = null;
                Uploader.Builder builder = new Uploader.Builder();
                // A fresh builder gives the retried upload a new task id, which replaces the one
                // from the failed attempt.
                record.setTask_id(builder.getTaskId());
                send(record, builder);
            }
        });
    }

    public static UploadItemHelper getInstance() {
        return instance;
    }

    public static ArrayList<UploadRecord> getRecordsInFolder(final long folderId) {
        // getAllRecords returns a new list, so filtering it by folder_id leaves the updater's own
        // record lists unchanged.
        ArrayList<UploadRecord> records = getAllRecords();
        FilterList.filter(records, new FilterList.Filter<UploadRecord>() {
            @Override
            public boolean isRequired(UploadRecord record) {
                return record.folder_id == folderId;
            }
        });
        return records;
    }

    public static TransferUpdater<UploadRecord> getUpdater() {
        return getInstance().updater;
    }

    public static ArrayList<UploadRecord> getAllRecords() {
        ArrayList<UploadRecord> allRecords = new ArrayList<UploadRecord>();
        // Active records come first, then inactive ones. The result is a new list the caller may
        // change.
        allRecords.addAll(getInstance().updater.getActiveRecords());
        allRecords.addAll(getInstance().updater.getInactiveRecords());
        return allRecords;
    }

    public static ArrayList<UploadRecord> getActiveRecords() {
        ArrayList<UploadRecord> allRecords = new ArrayList<UploadRecord>();
        allRecords.addAll(getInstance().updater.getActiveRecords());
        return allRecords;
    }

    /**
     * The request runs on the executer, not the caller's thread. A null callback is allowed, and
     * the result is then dropped.
     */
    void requestPreUpload(final long folderId, final long fileId, final NetCallBack callback) {
        executer.execute(new BaseProcessable<DataTypes.PreUploadResponse>() {
            @Override
            protected DataTypes.PreUploadResponse process(ProcessParam params) throws NetworkException {
                return NetEngine.newPostTarget()
                        .request(FileFolderApi.presignUpload(folderId, fileId))
                        .execute();
            }

            @Override
            protected void onSuccess(ProcessParam params, DataTypes.PreUploadResponse result) {
                // A null response throws here instead of reaching the callback, so
                // callback.onSuccess only ever sees a non-null response.
                if (null == result) {
                    throw new NullPointerException("result");
                }
                if (null != result && null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            protected void onFailure(Exception exception) {
                if (null != callback) {
                    // Any non-network exception is reported as a NetworkException of kind unknown,
                    // so callers only handle one exception type.
                    if (exception instanceof NetworkException) {
                        callback.onFailure((NetworkException) exception);
                    } else {
                        callback.onFailure(new NetworkException(NetworkException.NetExcep.unknown));
                    }
                }
            }
        });
    }

    public void addFile(long folder_id, UploadFileBeen uploadFileBeen) {
        addRecord(new UploadRecord(folder_id, uploadFileBeen.getTarget_file_id(), uploadFileBeen.getPath(), uploadFileBeen.getName()));
    }

    /**
     * The task id is set before the record reaches the updater. The same builder goes on to send,
     * so the task built later carries this id.
     */
    public void addRecord(UploadRecord record) {
        Uploader.Builder builder = new Uploader.Builder();
        record.setTask_id(builder.getTaskId());
        AppDebug.debug("UploadItemHelper", "======================>>>>>>>>>>>>>>>> add record " + record.fileName);
        updater.addRecord(record);
        send(record, builder);
    }

    private void send(final UploadRecord record, final Uploader.Builder builder) {
        // Reads folder_id and target_file_id when the request is made, so they must already be set
        // on the record.
        requestPreUpload(record.folder_id, record.target_file_id, new NetCallBack<DataTypes.PreUploadResponse>() {
            @Override
            public void onSuccess(DataTypes.PreUploadResponse response) {
                // The upload URL comes from the pre-upload response, which the target file id was
                // sent with; the upload's progress and answer go to the record.
                builder.url(response.url).file(record.fileSavePath, "file").transferTools(new UploadFileTools()).callback(updater.getCallback(record));
                Uploader.UploadTask<UploadRecord> task = builder.build();
                updater.addTask(task);
            }

            @Override
            public void onFailure(NetworkException e) {
                // The record keeps the exception, and a later start on it triggers the retry
                // listener in the constructor.
                record.onException(e);
            }
        });
    }

    /**
     * Empties the updater shared by every caller of getInstance and of the static accessors.
     */
    public void clearRecords() {
        updater.clear();
    }

}
