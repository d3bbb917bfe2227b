package com.cybezo.model.permission;

import java.util.List;

/**
 * Permissions in a space (such as a department space) as the server names them.
 */
public enum SpacePermission {
    create_file, create_folder, delete_folder;

    public static boolean contains(SpacePermission[] permissions, SpacePermission permission) {
        if (permissions == null) {
            return false;
        }
        for (SpacePermission p : permissions) {
            if (p == permission) {
                return true;
            }
        }
        return false;
    }

    /**
     * For permissions given by their server names.
     */
    public static boolean contains(List<String> permissions, SpacePermission permission) {
        return permissions != null && permissions.contains(permission.name());
    }
}
