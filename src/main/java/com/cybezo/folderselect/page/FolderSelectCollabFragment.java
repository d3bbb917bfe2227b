/*
 * The top of the shared-folders list in the picker. It uses folder id 0, and it fetches the shared
 * list one page at a time, ignoring the folder id and order it is given. Both rights getters
 * return null, which is what FolderSelectActivity receives for this place.
 */
package com.cybezo.folderselect.page;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

/**
 * The folders shared with the user, in the picker. Nothing may be put at this top level, only
 * into a folder.
 */
public class FolderSelectCollabFragment extends FolderSelectFragment {

    /**
     * 0 marks a top level; FolderSelectFragment passes it to its data obtainer and to its cache
     * query.
     */
    @Override
    protected long getFolderId() {
        return 0;
    }

    @Override
    protected DataTypes.BaseItems fetchItems(long folderId, String orderBy, int start, int limit) throws NetworkException {
        // The shared list has no folder or order, so only start and limit are sent.
        return NetEngine.request(FileFolderApi.getCollabFileList(start, limit)).execute();
    }

    @Override
    public SpaceType getSpaceType() {
        // A new SpaceType is made on each call; SpaceLocation equality compares db types, not
        // instances.
        return new SpaceType(SpaceType.Type.collab_space);
    }

    @Override
    public SpaceLocation getSpaceLocation() {
        // Built from the space alone, so getFolderId of this location gives 0 and isCollabSpace is
        // true.
        return new SpaceLocation(getSpaceType());
    }

    @Override
    public String getLocationName() {
        return getString(R.string.collab_about_me);
    }

    @Override
    public SpacePermission[] getSpacePermissions() {
        return null;
    }

    @Override
    public Permissions[] getFolderPermissions() {
        return null;
    }
}
