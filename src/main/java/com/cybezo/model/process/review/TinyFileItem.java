package com.cybezo.model.process.review;

import java.io.Serializable;

/**
 * A file with its current version number.
 */
public class TinyFileItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public int current_version;
}
