package com.cybezo.model.transfer;

import com.cybezo.model.DataTypes;

/**
 * Upload of one local file into a file collection: after the upload the file is committed to
 * the collection process.
 */
public class CollectionUploadRecord extends UploadRecord {
    public long process_id;
    public String uploading_file_path;

    public CollectionUploadRecord() {
    }

    public CollectionUploadRecord(long process_id, long folder_id, String uploading_file_path, String fileName) {
        super(folder_id, -1, uploading_file_path, fileName);
        this.process_id = process_id;
        this.uploading_file_path = uploading_file_path;
    }

    /**
     * The uploaded file is now part of the collection.
     */
    public void onCommitSuccess(DataTypes.CollectionUploadResponse response) {
        state = State.commit_success;
        notifyObservers(response);
    }

    public static class State extends BaseState {
        public static final State commit_success = new State("commit_success");

        protected State(String name) {
            super(name);
        }
    }
}
