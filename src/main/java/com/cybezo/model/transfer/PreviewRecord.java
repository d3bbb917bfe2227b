package com.cybezo.model.transfer;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType.Category;

/**
 * Download of one preview kind of a file into fileSaveIn.
 */
public abstract class PreviewRecord extends TransferUpdateable {
    public long file_id;
    public String file_version_key;
    public Category kind;
    /**
     * Local path of the downloaded copy.
     */
    public String fileSaveIn;
    private long updateTime;
    private transient DataTypes.Representation representation;

    public PreviewRecord() {
    }

    public PreviewRecord(int task_id, FileItem fileItem, Category kind) {
        this.task_id = task_id;
        this.kind = kind;
        setFileItem(fileItem);
        file_id = fileItem.getItemId();
        file_version_key = fileItem.getFile_version_key();
    }

    public abstract FileItem getFileItem();

    public abstract void setFileItem(FileItem fileItem);

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public DataTypes.Representation getRepresentation() {
        return representation;
    }

    public void setRepresentation(DataTypes.Representation representation) {
        this.representation = representation;
    }

    /**
     * The copy at path is ready (found on disk or just stored): the record succeeds with it and
     * takes the current time as its update time.
     */
    public void onOfflineSuccess(String path) {
        fileSaveIn = path;
        updateTime = System.currentTimeMillis();
        onSuccess(path);
    }

    /**
     * States of the representation step that comes before the download.
     */
    public static class State extends BaseState {
        public static final State repretation = new State("repretation");
        public static final State repretation_success = new State("repretation_success");
        public static final State repretation_fault = new State("repretation_fault");

        protected State(String name) {
            super(name);
        }
    }
}
