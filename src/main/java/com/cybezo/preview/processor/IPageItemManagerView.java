/*
 * Contract for a view that redraws one file item and handles that item's network error.
 */
package com.cybezo.preview.processor;

import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;

public interface IPageItemManagerView {
    void refreshItem(FileItem fileItem);

    boolean handleItemError(FileItem fileItem, NetworkException networkException);
}
