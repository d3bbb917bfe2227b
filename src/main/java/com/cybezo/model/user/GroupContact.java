package com.cybezo.model.user;

/**
 * A member of a group.
 */
public class GroupContact extends Contact {
    private static final long serialVersionUID = 1L;

    public boolean is_group_admin;

    public boolean is_group_admin() {
        return is_group_admin;
    }
}
