package com.cybezo.department.delegate;

import android.content.Context;

import com.cybezo.contacts.delegate.ContactItemDelegate;
import com.cybezo.model.user.User;
import com.cybezo.model.user.UserInfo;

/**
 * Rows of a department's members: contact rows whose manager is the department's director.
 */
public class DepartmentMemberItemDelegate extends ContactItemDelegate {

    /**
     * currentUser is the signed-in user the rows mark when includeMe is set.
     */
    public DepartmentMemberItemDelegate(Context context, UserInfo currentUser, boolean includeMe, boolean showManager) {
        super(context, includeMe, showManager);
    }

    /**
     * The department's director, labelled as the manager; null for none.
     */
    public void setDirector(User director) {
        setManagerId(director != null ? director.getId() : -1L);
    }
}
