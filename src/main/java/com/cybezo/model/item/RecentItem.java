/*
 * Pairs a file id and a last-used value with an optional FileItem, and reads the name,
 * frequent-use flag, path and space from that FileItem. Each of those getters checks for a missing
 * FileItem first.
 */
package com.cybezo.model.item;

import com.zenverel.annotation.Entity;
import com.cybezo.model.SpaceType;

import java.io.Serializable;
import java.util.List;

@Entity
public class RecentItem implements Serializable {
    private long fileId;
    private long last_used;
    public FileItem fileItem;

    public RecentItem() {
    }

    public RecentItem(long fileId, long last_used, FileItem fileItem) {
        this.fileId = fileId;
        this.last_used = last_used;
        this.fileItem = fileItem;
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getLast_used() {
        return last_used;
    }

    /**
     * With no FileItem, the name is an empty string, the flag is false, and both the path and the
     * space are null.
     */
    public String getName() {
        return fileItem != null ? fileItem.name : "";
    }

    public boolean is_frequently_used() {
        return fileItem != null && fileItem.is_frequently_used;
    }

    public List<BaseItem> formatPath() {
        return fileItem != null ? fileItem.path : null;
    }

    public void setLast_used(long last_used) {
        this.last_used = last_used;
    }

    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    public SpaceType getFullSpace() {
        return fileItem != null ? fileItem.full_space : null;
    }
}
