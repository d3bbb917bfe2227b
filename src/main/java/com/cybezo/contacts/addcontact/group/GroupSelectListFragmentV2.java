/*
 * Requests the group contacts with a null first argument and lists the reply's groups, reusing the
 * parent's loading, filtering, sorting and rows.
 */
package com.cybezo.contacts.addcontact.group;

import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.colleague.AtColleagueSelectListFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.User;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetParams;

import java.util.List;

/**
 * The enterprise's groups, to pick from (arguments: contact_select_params).
 */
public class GroupSelectListFragmentV2 extends AtColleagueSelectListFragment {

    @Override
    protected NetParams<DataTypes.ContactsItemBundle> request() {
        return UserApi.getGroupContacts(null, false);
    }

    @Override
    protected List<? extends User> members(DataTypes.ContactsItemBundle bundle) {
        return bundle.groups;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        ContactSelectParams params = (ContactSelectParams) getArguments().getSerializable("contact_select_params");
        // Copies allowMultiple from contact_select_params into the allow_multiple argument the
        // parent's presenter reads; absent params allow several picks. It is written before
        // super.onCreate runs.
        getArguments().putBoolean("allow_multiple", params == null || params.allowMultiple);
        super.onCreate(savedInstanceState);
    }
}
