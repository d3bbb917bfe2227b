/*
 * Reuses the parent's item contacts request and rows but lists the groups of the reply, with title
 * and all-text resources stored as 0.
 */
package com.cybezo.contacts.addcontact.group;

import android.os.Bundle;

import com.cybezo.contacts.addcontact.colleague.AtColleagueSelectListFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.User;

import java.util.List;

/**
 * The groups collaborating on an item, to pick from.
 */
public class AtGroupSelectListFragmentV2 extends AtColleagueSelectListFragment {

    public static Bundle createItemArguments(String itemTypedId, boolean allowMultiple, boolean fromCollab) {
        Bundle bundle = createItemArguments(0, 0, itemTypedId, allowMultiple);
        // from_collab is stored in the bundle beside the parent's keys.
        bundle.putBoolean("from_collab", fromCollab);
        return bundle;
    }

    @Override
    protected List<? extends User> members(DataTypes.ContactsItemBundle bundle) {
        return bundle.groups;
    }
}
