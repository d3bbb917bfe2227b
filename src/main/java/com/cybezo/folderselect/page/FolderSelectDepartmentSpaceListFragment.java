/*
 * The top of a department's space in the picker. Every value is derived on each call from the
 * Department stored in the arguments, with folder id 0. Listing asks for the department's folder
 * items by department id. The space rights are built by matching the department's permission names
 * against the SpacePermission constants.
 */
package com.cybezo.folderselect.page;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.department.Department;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The top of a department's space (the department in "department") in the picker; what may be put
 * there follows the department's space rights.
 */
public class FolderSelectDepartmentSpaceListFragment extends FolderSelectFragment {

    /**
     * Read afresh on each call; each caller assumes the argument is present.
     */
    private Department getDepartment() {
        return (Department) getArguments().getSerializable("department");
    }

    @Override
    protected long getFolderId() {
        return 0;
    }

    @Override
    protected DataTypes.BaseItems fetchItems(long folderId, String orderBy, int start, int limit) throws NetworkException {
        // The department's id picks the space, and folderId is 0 at this level.
        return NetEngine.request(FileFolderApi.getFolderItemsInDepartment(folderId, orderBy, getDepartment().getId(), -1, limit)).execute();
    }

    @Override
    public SpaceType getSpaceType() {
        return new SpaceType(getDepartment());
    }

    @Override
    public SpaceLocation getSpaceLocation() {
        // Built from the department, so getPathName shows the department's name and
        // isDepartmentSpace is true, which FolderSelectActivity uses to refuse this place.
        return new SpaceLocation(getDepartment());
    }

    @Override
    public String getLocationName() {
        return getDepartment().getName();
    }

    /**
     * The department's rights that are space rights; others are left out.
     */
    @Override
    public SpacePermission[] getSpacePermissions() {
        List<SpacePermission> permissions = new ArrayList<>();
        if (getDepartment().getPermissions() != null) {
            // Walks every SpacePermission and keeps those whose name getPermissions() contains;
            // for example, if it contains create_file and no other constant's name, the result is
            // just create_file.
            for (SpacePermission permission : SpacePermission.values()) {
                if (getDepartment().getPermissions().contains(permission.name())) {
                    permissions.add(permission);
                }
            }
        }
        // With no rights, or a null set, the result is an empty array rather than null, so
        // FolderSelectActivity still checks space rights here rather than folder rights.
        return permissions.toArray(new SpacePermission[0]);
    }

    @Override
    public Permissions[] getFolderPermissions() {
        return null;
    }
}
