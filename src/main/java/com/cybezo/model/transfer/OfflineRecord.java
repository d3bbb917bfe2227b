/*
 * An entity extending PreviewRecord that keeps its FileItem in its own field through the
 * overridden getter and setter. OfflineRecordCoreDaoImpl serializes the whole file item into the
 * row and keys rows by transfer_index, so one file may have several rows.
 */
package com.cybezo.model.transfer;

import com.zenverel.annotation.Entity;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType.Category;

@Entity
public class OfflineRecord extends PreviewRecord {

    public FileItem fileItem;

    public OfflineRecord() {
    }

    public OfflineRecord(int task_id, FileItem fileItem, Category kind) {
        super(task_id, fileItem, kind);
    }

    public OfflineRecord(FileItem fileItem, Category kind) {
        this(-1, fileItem, kind);
    }

    /**
     * Unlike OfflineItem's copy, this one also takes total, current and index, and with index
     * copied, saving the copy overwrites the source's row. The source must carry a file item,
     * because file_id is read from it.
     */
    public OfflineRecord(PreviewRecord record) {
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
        total = record.total;
        current = record.current;
        index = record.index;
        task_id = record.task_id;
    }

    @Override
    public FileItem getFileItem() {
        return fileItem;
    }

    @Override
    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }
}
