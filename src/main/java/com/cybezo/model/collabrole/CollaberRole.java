package com.cybezo.model.collabrole;

/**
 * Roles of a collaborator in a collaboration folder; the server names them in lower case.
 */
public enum CollaberRole {
    OWNER, MANAGER, COLLABORATOR, EDITOR, UPLOADER, VIEWER, PREVIEWER, NOACCESS;

    /**
     * The role of a server role name, in any case; null when the name is null or unknown.
     */
    public static CollaberRole create(String role) {
        if (role == null) {
            return null;
        }
        for (CollaberRole value : values()) {
            if (value.name().equalsIgnoreCase(role)) {
                return value;
            }
        }
        return null;
    }
}
