/*
 * The page that uses CreateFolderPresenter implements this, and the presenter calls it after a
 * successful create.
 */
package com.cybezo.creatfolder.presenter;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;

/**
 * Told what the create page made, and where.
 */
public interface SimpleCreateItemInterface {
    /**
     * createType is the value the create page put in its result intent.
     */
    void onFileCreated(FileItem fileItem, SpaceLocation spaceLocation, CreateType createType);

    void onFolderCreated(FolderItem folderItem, SpaceLocation spaceLocation);
}
