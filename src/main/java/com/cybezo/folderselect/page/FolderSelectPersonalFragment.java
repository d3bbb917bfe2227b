/*
 * The top of the personal space in the picker: folder 0, listed by the inherited fetchItems, with
 * a fixed space type. Its space rights are create_file and create_folder, so FolderSelectActivity
 * checks this place with canCreateFile instead of folder rights.
 */
package com.cybezo.folderselect.page;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.SpaceType;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.xmut.R;

/**
 * The top of the user's personal space (folder 0) in the picker; the user may put files and
 * folders in it.
 */
public class FolderSelectPersonalFragment extends FolderSelectFragment {

    @Override
    protected long getFolderId() {
        // 0 stands for the top of the space; the inherited fetchItems sends it to getFolderItems.
        return 0;
    }

    @Override
    public SpaceType getSpaceType() {
        return new SpaceType(SpaceType.Type.personal_space);
    }

    @Override
    public SpaceLocation getSpaceLocation() {
        // Built from the space alone, so the location has folder id 0 and is the personal space.
        return new SpaceLocation(getSpaceType());
    }

    @Override
    public String getLocationName() {
        return getString(R.string.personal_space);
    }

    @Override
    public SpacePermission[] getSpacePermissions() {
        // A new fixed array on each call, the same whatever the server reports.
        return new SpacePermission[]{SpacePermission.create_file, SpacePermission.create_folder};
    }

    @Override
    public Permissions[] getFolderPermissions() {
        return null;
    }
}
