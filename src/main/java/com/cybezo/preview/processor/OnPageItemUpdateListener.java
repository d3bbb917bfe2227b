/*
 * Listener contract told when a file item is updated, changed or loading.
 */
package com.cybezo.preview.processor;

import com.cybezo.model.item.FileItem;

public interface OnPageItemUpdateListener {
    void onItemUpdated(FileItem fileItem, boolean changed);

    void onItemChanged(FileItem fileItem);

    void onItemLoading(FileItem fileItem);
}
