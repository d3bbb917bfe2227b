/*
 * Reuses the parent's item contacts request and rows but lists the departments of the reply.
 */
package com.cybezo.contacts.addcontact.department;

import android.os.Bundle;

import com.cybezo.contacts.addcontact.colleague.AtColleagueSelectListFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.User;

import java.util.List;

/**
 * The departments collaborating on an item, to pick from.
 */
public class AtDepartmentSelectListFragmentV2 extends AtColleagueSelectListFragment {

    /**
     * The title and all-text resources are stored as 0.
     */
    public static Bundle createItemArguments(String itemTypedId, boolean allowMultiple) {
        return createItemArguments(0, 0, itemTypedId, allowMultiple);
    }

    @Override
    protected List<? extends User> members(DataTypes.ContactsItemBundle bundle) {
        return bundle.departments;
    }
}
