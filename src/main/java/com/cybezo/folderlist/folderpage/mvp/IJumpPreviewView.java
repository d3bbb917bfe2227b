package com.cybezo.folderlist.folderpage.mvp;

import com.cybezo.model.item.FileItem;

/**
 * A page that opens file previews through JumpPreviewPresenter.
 */
public interface IJumpPreviewView {
    /**
     * The file's current information was loaded and it can be previewed.
     */
    void gotoPreview(FileItem fileItem);
}
