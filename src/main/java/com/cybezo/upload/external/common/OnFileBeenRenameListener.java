package com.cybezo.upload.external.common;

import com.cybezo.model.UploadFileBeen;

/**
 * Told each time the name of a file to upload is edited.
 */
public interface OnFileBeenRenameListener {
    void onRename(UploadFileBeen item);
}
