package com.cybezo.model.user;

import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.department.Department;

import java.io.Serializable;

/**
 * One collaborator of a collaboration folder: a user, a group or a department, with its role.
 */
public class Collaber implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public long collab_id;
    public String final_role;
    public boolean final_role_editable;
    /**
     * The role was given to this collaborator itself, not through a group.
     */
    public boolean direct_role;
    public boolean is_group;
    public boolean accepted;
    public boolean current_user;
    public boolean is_system_created;
    public boolean same_enterprise_with_owner;
    public long enterprise_id;
    public Contact user;
    public Group group;
    public Department department;

    public Collaber() {
    }

    /**
     * A collaborator to invite: departments and groups go to their own fields, anyone else is a
     * user.
     */
    public Collaber(User user, String role) {
        final_role = role;
        if (user instanceof Department) {
            department = (Department) user;
            is_group = true;
        } else if (user instanceof Group) {
            group = (Group) user;
            is_group = true;
        } else if (user instanceof Contact) {
            this.user = (Contact) user;
        } else if (user != null) {
            this.user = new Contact();
            this.user.id = user.id;
            this.user.name = user.name;
            this.user.login = user.login;
            this.user.profile_pic_key = user.profile_pic_key;
            this.user.name_first_letter = user.name_first_letter;
        }
    }

    public boolean isGroup() {
        return group != null;
    }

    public boolean isDepartment() {
        return department != null;
    }

    /**
     * Id of the department, group or user this collaborator stands for.
     */
    public long getUserID() {
        if (isDepartment()) {
            return department.id;
        }
        if (isGroup()) {
            return group.id;
        }
        return user != null ? user.id : 0;
    }

    public boolean isInsideCollaber(long enterpriseId) {
        return enterprise_id == enterpriseId;
    }

    /**
     * The signed-in user may leave: this entry is the user (or a group or department holding the
     * user), it is no owner and the system did not create it.
     */
    public boolean shouldExitCollabFolder() {
        return current_user && !is_system_created && CollaberRole.create(final_role) != CollaberRole.OWNER;
    }

    /**
     * The signed-in user may take this other collaborator out.
     */
    public boolean shouldRemoveCollaber() {
        return !current_user && !is_system_created && final_role_editable;
    }

    public boolean shouldEditRole() {
        return !is_system_created && final_role_editable;
    }

    @Override
    public Collaber clone() throws CloneNotSupportedException {
        return (Collaber) super.clone();
    }
}
