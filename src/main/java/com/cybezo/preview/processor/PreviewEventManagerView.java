/*
 * Item event view that also supplies the preview fragment for a file item and switches its preview
 * mode.
 */
package com.cybezo.preview.processor;

import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.model.item.FileItem;
import com.cybezo.preview.page.BasePreviewFragment;

public interface PreviewEventManagerView extends IItemEventUpdate {
    BasePreviewFragment getPreviewFragment(FileItem fileItem);

    void switchPreviewMode(FileItem fileItem);
}
