package com.cybezo.folderlist.folderpage.folderdetail;

import com.cybezo.folderlist.folderpage.PersonalFolderFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.FolderItem;

/**
 * A folder's page (argument ItemInfo): its items, opened as the personal space's are.
 */
public class FolderDetailFragment extends PersonalFolderFragment {
    /**
     * The folder detail page's tabs, named in folder_detail_default_type to open it on one of them.
     */
    public enum TAG {
        collab, feed
    }

    private FolderItem folder() {
        return (FolderItem) getArguments().getSerializable("ItemInfo");
    }

    @Override
    protected long getFolderId() {
        return folder().id;
    }

    @Override
    protected SpaceType getSpaceType() {
        return new SpaceType(SpaceType.Type.all);
    }

    @Override
    protected String getTitle() {
        return folder().name;
    }

    @Override
    protected SpaceLocation getSpaceLocation() {
        return new SpaceLocation(folder());
    }
}
