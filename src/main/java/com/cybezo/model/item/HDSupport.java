package com.cybezo.model.item;

import com.zenverel.annotation.Entity;

/**
 * Marks a file version whose preview has a high-definition copy.
 */
@Entity
public class HDSupport {
    public String file_version_key;
    public long fileId;

    public HDSupport() {
    }

    public HDSupport(String file_version_key, long fileId) {
        this.file_version_key = file_version_key;
        this.fileId = fileId;
    }
}
