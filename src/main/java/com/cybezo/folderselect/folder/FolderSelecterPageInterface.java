package com.cybezo.folderselect.folder;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.SpaceType;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;

/**
 * A page of the folder picker: where it is and what may be put there.
 */
public interface FolderSelecterPageInterface {
    SpaceLocation getSpaceLocation();

    SpaceType getSpaceType();

    String getLocationName();

    /**
     * The space's rights here (null where the folder's item rights apply).
     */
    SpacePermission[] getSpacePermissions();

    Permissions[] getFolderPermissions();

    void createNewFolder(boolean animation);
}
