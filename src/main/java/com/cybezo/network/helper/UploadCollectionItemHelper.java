package com.cybezo.network.helper;

import com.cybezo.model.DataTypes;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.network.NetworkException;
import com.cybezo.network.helper.transfer.UploadFileTools;
import com.cybezo.network.scene.NetCallBack;
import com.network.fransfer.base.OnUpdateChangeListener;
import com.network.fransfer.upload.Uploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.TaskExecuter;

/**
 * Process-wide singleton that uploads files into file collections: a presign for the
 * collection, the upload, then the commit of the uploaded file to the collection.
 */
public class UploadCollectionItemHelper {
    private static UploadCollectionItemHelper instance = new UploadCollectionItemHelper();

    private TaskExecuter executer = TaskBuilder.newExecuter(1);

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
            updater.cancelTask(record.task_id);
            updater.removeRecord(record);
        }
        return records;
    }

    public void removeUploadRequest(long processId, String path) {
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
        record.setTask_id(builder.getTaskId());
        updater.addRecord(record);
        executer.execute(new UploadCollectionItemHelper$6(this, processId, new NetCallBack<DataTypes.PreUploadResponse>() {
            @Override
            public void onSuccess(DataTypes.PreUploadResponse response) {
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
                                executer.execute(new UploadCollectionItemHelper$7(UploadCollectionItemHelper.this, record, record.index));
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
                record.onException(e);
            }
        }));
    }
}
