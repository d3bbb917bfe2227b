package com.cybezo.model;

import java.io.File;
import java.io.Serializable;

/**
 * A local file chosen for upload; target_file_id names the file it uploads a new version of.
 */
public class UploadFileBeen implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private String name;
    private long target_file_id = -1;

    public UploadFileBeen(String path) {
        this.path = path;
        this.name = new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTarget_file_id() {
        return target_file_id;
    }
}
