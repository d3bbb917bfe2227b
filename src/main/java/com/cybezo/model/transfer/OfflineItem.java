/*
 * An entity extending PreviewRecord that keeps its FileItem in its own field, which the overridden
 * getter and setter read and write. It also has an ignoreNewVersion flag that starts false.
 * OfflineItemCoreDaoImpl stores it keyed by file_id, so each file has at most one row.
 */
package com.cybezo.model.transfer;

import com.zenverel.annotation.Entity;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType.Category;

@Entity
public class OfflineItem extends PreviewRecord {

    public FileItem fileItem;
    public boolean ignoreNewVersion = false;

    public OfflineItem() {
    }

    public OfflineItem(int task_id, FileItem fileItem, Category kind) {
        super(task_id, fileItem, kind);
    }

    public OfflineItem(FileItem fileItem, Category kind) {
        this(-1, fileItem, kind);
    }

    /**
     * Copies the source record's fields, but file_id and file_version_key come from the copied
     * file item. The source must therefore carry a file item, or a NullPointerException follows.
     * ignoreNewVersion stays false.
     */
    public OfflineItem(PreviewRecord record) {
        setFileItem(record.getFileItem());
        task_id = record.task_id;
        kind = record.kind;
        file_id = fileItem.getItemId();
        file_version_key = fileItem.getFile_version_key();
        state = record.state;
        setUpdateTime(record.getUpdateTime());
        fileSaveIn = record.fileSaveIn;
        setException(record.getException());
        setRepresentation(record.getRepresentation());
    }

    @Override
    public FileItem getFileItem() {
        return fileItem;
    }

    public boolean isIgnoreNewVersion() {
        return ignoreNewVersion;
    }

    @Override
    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    public void setIgnoreNewVersion(boolean ignoreNewVersion) {
        this.ignoreNewVersion = ignoreNewVersion;
    }
}
