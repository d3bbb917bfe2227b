package com.cybezo.model;

import java.io.Serializable;

/**
 * A tag on an item.
 */
public class Tag implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
}
