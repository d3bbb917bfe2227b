/*
 * Keeps transfer records of one kind and routes download events and upload callbacks to the record
 * whose task_id matches. Each kept record is an Observable observed by this updater, so every
 * change a record reports reaches update. update passes it to the global listeners and, for a
 * PreviewRecord, to the listeners registered under its FileItem. A record's task_id must be set
 * before its events arrive, because events for an unknown id are dropped. Upload tasks are held by
 * id from addTask until they complete, fail or are cancelled.
 */
package com.cybezo.network.helper;

import com.cybezo.model.transfer.PreviewRecord;
import com.cybezo.model.transfer.TransferUpdateable;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;
import com.network.fransfer.base.OnUpdateChangeListener;
import com.network.fransfer.base.StateChangeListener;
import com.network.fransfer.upload.Uploader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the transfer records of one helper, moves the state of the downloads and uploads into
 * them by task id, and tells its listeners of every state change of a record. A listener added
 * with a key (a FileItem) hears only the records of that file.
 */
public class TransferUpdater<T extends TransferUpdateable> implements StateChangeListener, Observer {
    /**
     * Copy-on-write lists let callbacks iterate while other threads add or remove, and let clear
     * remove records inside its own loop.
     */
    private final List<T> records = new CopyOnWriteArrayList<>();
    private final List<OnTransferStateChangeListener<T>> listeners = new CopyOnWriteArrayList<>();
    private final Map<Object, List<OnTransferStateChangeListener<T>>> keyListeners = new ConcurrentHashMap<>();
    /**
     * Upload tasks in flight, keyed by task id; an entry leaves on completion, on error or through
     * cancelTask.
     */
    private final Map<Integer, Uploader.UploadTask<T>> tasks = new ConcurrentHashMap<>();
    private Uploader<T> uploader;

    public void setUploader(Uploader<T> uploader) {
        this.uploader = uploader;
    }

    /**
     * Adds the record, unless it is kept already, and starts it.
     */
    public void addRecord(T record) {
        // contains uses the record's equals, so adding the same record again registers no second
        // observer.
        if (!records.contains(record)) {
            records.add(record);
            record.addObserver(this);
        }
        // Runs for a record that is already kept as well, so re-adding it calls onStart again.
        record.onStart();
    }

    public void removeRecord(T record) {
        records.remove(record);
        record.deleteObserver(this);
    }

    public T findByTaskId(int taskId) {
        for (T record : records) {
            // Linear scan; if ids repeat, the first matching record wins.
            if (record.task_id == taskId) {
                return record;
            }
        }
        return null;
    }

    public List<T> getRecords() {
        return new ArrayList<>(records);
    }

    /**
     * Records waiting or in progress.
     */
    public List<T> getActiveRecords() {
        List<T> result = new ArrayList<>();
        for (T record : records) {
            if (record.isWait() || record.isInProgress()) {
                result.add(record);
            }
        }
        return result;
    }

    public List<T> getInactiveRecords() {
        List<T> result = new ArrayList<>(records);
        // The complement of getActiveRecords, matched by equals.
        result.removeAll(getActiveRecords());
        return result;
    }

    public List<T> getFinishedRecords() {
        List<T> result = new ArrayList<>();
        for (T record : records) {
            if (record.isSucceed()) {
                result.add(record);
            }
        }
        return result;
    }

    public List<T> getUnfinishedRecords() {
        List<T> result = new ArrayList<>(records);
        result.removeAll(getFinishedRecords());
        return result;
    }

    public void clear() {
        // Iterates a snapshot, so removing inside the loop is allowed; each record also stops
        // being observed by this updater.
        for (T record : records) {
            removeRecord(record);
        }
    }

    public void addListener(OnTransferStateChangeListener<T> listener) {
        listeners.add(listener);
    }

    public void removeListener(OnTransferStateChangeListener<T> listener) {
        listeners.remove(listener);
        // A listener added under keys is taken out of every key list too; emptied key lists stay
        // in the map.
        for (List<OnTransferStateChangeListener<T>> list : keyListeners.values()) {
            list.remove(listener);
        }
    }

    public void addListener(Object key, OnTransferStateChangeListener<T> listener) {
        // A key's list is created on first use; update looks it up with the PreviewRecord's
        // FileItem, so keys match by equals and hashCode.
        List<OnTransferStateChangeListener<T>> list = keyListeners.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            keyListeners.put(key, list);
        }
        list.add(listener);
    }

    /**
     * Starts the upload task; its progress and answer go to the record of the same task id.
     */
    public void addTask(Uploader.UploadTask<T> task) {
        // Stored before start, so a completion callback that removes the entry always finds it.
        tasks.put(task.getTaskId(), task);
        task.start();
    }

    public void cancelTask(int taskId) {
        Uploader.UploadTask<T> task = tasks.remove(taskId);
        if (task != null) {
            task.cancel();
        }
        // The record is cancelled even when no upload task is held for the id.
        T record = findByTaskId(taskId);
        if (record != null) {
            record.onCancel();
        }
    }

    /**
     * The callback of an upload of the record.
     */
    public OnUpdateChangeListener getCallback(final T record) {
        return new OnUpdateChangeListener() {
            @Override
            public void onProgress(long total, long current) {
                record.update(total, current);
            }

            @Override
            public void onComplete(String url, String filePath, String result) {
                // The task entry goes before the record changes state, so listeners that react to
                // the change no longer find a task for it.
                tasks.remove(record.task_id);
                record.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                tasks.remove(record.task_id);
                record.onException(e);
            }
        };
    }

    @Override
    public void onStarted(int taskId) {
        T record = findByTaskId(taskId);
        if (record != null) {
            record.onStart();
        }
    }

    @Override
    public void onProgress(int taskId, long total, long current) {
        T record = findByTaskId(taskId);
        if (record != null) {
            record.update(total, current);
        }
    }

    @Override
    public void onCancel(int taskId) {
        T record = findByTaskId(taskId);
        if (record != null) {
            record.onCancel();
        }
    }

    @Override
    public void onFailure(int taskId, Exception e) {
        T record = findByTaskId(taskId);
        if (record != null) {
            record.onException(e);
        }
    }

    /**
     * A preview record takes the saved path as its copy.
     */
    @Override
    public void onSuccess(int taskId, String savePath) {
        T record = findByTaskId(taskId);
        // instanceof is false for null, so a missing record drops to the null check and nothing
        // happens.
        if (record instanceof PreviewRecord) {
            ((PreviewRecord) record).onOfflineSuccess(savePath);
        } else if (record != null) {
            record.onSuccess(savePath);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void update(Observable observable, Object data) {
        // The cast holds for records registered through addRecord, which is where this updater
        // becomes an observer.
        T record = (T) observable;
        for (OnTransferStateChangeListener<T> listener : listeners) {
            listener.onStateChanged(record, record.state, data);
        }
        // Only a PreviewRecord reaches keyed listeners; a listener registered both globally and
        // under the key hears the change twice.
        if (record instanceof PreviewRecord) {
            List<OnTransferStateChangeListener<T>> list = keyListeners.get(((PreviewRecord) record).getFileItem());
            if (list != null) {
                for (OnTransferStateChangeListener<T> listener : list) {
                    listener.onStateChanged(record, record.state, data);
                }
            }
        }
    }
}
