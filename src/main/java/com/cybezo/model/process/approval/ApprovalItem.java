package com.cybezo.model.process.approval;

import com.cybezo.model.item.BaseItem;

import java.io.Serializable;

/**
 * A file or folder an approval is about; version 0 or less when it is not a given version.
 */
public class ApprovalItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public BaseItem item;
    public int version;
}
