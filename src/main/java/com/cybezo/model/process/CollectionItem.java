package com.cybezo.model.process;

import com.cybezo.model.item.FileItem;

import java.io.Serializable;

/**
 * A file submitted to a file collection.
 */
public class CollectionItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public FileItem item;
}
