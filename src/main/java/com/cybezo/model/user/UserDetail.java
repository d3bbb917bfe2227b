package com.cybezo.model.user;

import com.zenverel.annotation.Entity;
import com.cybezo.model.department.Department;

/**
 * The user as /user/detail gives it, with the departments the viewer may see.
 */
@Entity
public class UserDetail extends Contact {
    private static final long serialVersionUID = 1L;

    public Department root_department;
    public boolean department_visible;
    public boolean delete_allowed;

    public Department getRoot_department() {
        return root_department;
    }

    public boolean isDepartment_visible() {
        return department_visible;
    }

    public boolean isDelete_allowed() {
        return delete_allowed;
    }

    /**
     * Takes the contact fields of the stored contact of the same user; a null contact changes
     * nothing.
     */
    public void updateByContact(Contact contact) {
        if (contact == null) {
            return;
        }
        name = contact.name;
        login = contact.login;
        profile_pic_key = contact.profile_pic_key;
        name_first_letter = contact.name_first_letter;
        email = contact.email;
        phone = contact.phone;
        is_active = contact.is_active;
        is_phone_public = contact.is_phone_public;
        enterprise_id = contact.enterprise_id;
        departments = contact.departments;
    }
}
