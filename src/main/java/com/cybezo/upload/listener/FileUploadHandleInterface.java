package com.cybezo.upload.listener;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;

import java.util.ArrayList;

/**
 * What the pickers opened by FileUploadPresenter hand back: a file another app made, files of the
 * cloud, a target folder, local files to upload.
 */
public interface FileUploadHandleInterface {
    void onExternalFileSelected(String path);

    void onItemsSelected(ArrayList<FileItem> items);

    void onLocationSelected(SpaceLocation location);

    void onUploadFilesSelected(ArrayList<UploadFileBeen> items);
}
