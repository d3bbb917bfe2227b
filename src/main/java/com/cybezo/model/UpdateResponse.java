package com.cybezo.model;

import java.io.Serializable;

/**
 * Answer of /device/version_check.
 */
public class UpdateResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * "Yes" when a newer version is offered.
     */
    public String update;
    public String new_version;
    public String new_md5;
    public String apk_url;
    public long target_size;
    public String update_log;
}
