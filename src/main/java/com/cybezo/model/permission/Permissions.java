package com.cybezo.model.permission;

/**
 * Permissions on an item as the server names them in an item's permissions.
 */
public enum Permissions {
    item_preview, item_download, item_upload, item_delete, item_restore, item_share, item_create_comment, item_create_collab, edit_properties;

    public static boolean contains(Permissions[] permissions, Permissions permission) {
        if (permissions == null) {
            return false;
        }
        for (Permissions p : permissions) {
            if (p == permission) {
                return true;
            }
        }
        return false;
    }
}
