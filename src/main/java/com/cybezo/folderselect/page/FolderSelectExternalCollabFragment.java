/*
 * The top of what one outside coactor shares, in the picker. The ExternalCoactor from the
 * arguments holds an enterprise or a user. Each method prefers the enterprise when one is set and
 * falls back to the user otherwise. Listing sends both ids in one request, with 0 for the side
 * that is missing.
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

/**
 * The folders an outside enterprise or user (the ExternalCoactor in "external_coactor") shares
 * with the user, in the picker. Nothing may be put at this top level, only into a folder.
 */
public class FolderSelectExternalCollabFragment extends FolderSelectFragment {

    /**
     * Read afresh on each call; every method here assumes the argument is present.
     */
    private DataTypes.ExternalCoactor getCoactor() {
        return (DataTypes.ExternalCoactor) getArguments().getSerializable("external_coactor");
    }

    @Override
    protected long getFolderId() {
        return 0;
    }

    @Override
    protected DataTypes.BaseItems fetchItems(long folderId, String orderBy, int start, int limit) throws NetworkException {
        // An absent side is sent as id 0; for example, a coactor with only user 42 sends (0, 42).
        // The start, limit, folder id and order are not sent.
        DataTypes.ExternalCoactor coactor = getCoactor();
        return NetEngine.request(FileFolderApi.getExternalEnterpriseFolderItems(coactor.enterprise == null ? 0 : coactor.enterprise.id,
                coactor.user == null ? 0 : coactor.user.getId())).execute();
    }

    @Override
    public SpaceType getSpaceType() {
        DataTypes.ExternalCoactor coactor = getCoactor();
        // When an enterprise is set, the space is the enterprise's, even if a user is set too.
        return coactor.enterprise != null ? new SpaceType(coactor.enterprise) : new SpaceType(coactor.user);
    }

    @Override
    public SpaceLocation getSpaceLocation() {
        return new SpaceLocation(getSpaceType());
    }

    @Override
    public String getLocationName() {
        DataTypes.ExternalCoactor coactor = getCoactor();
        // Same precedence as getSpaceType, so the title matches the space.
        return coactor.enterprise != null ? coactor.enterprise.name : coactor.user.getName();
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
