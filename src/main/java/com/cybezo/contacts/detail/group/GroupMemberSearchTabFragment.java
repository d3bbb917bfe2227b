/*
 * Narrows the colleague search to one group by copying that group's id from the group_info
 * argument into the search params.
 */
package com.cybezo.contacts.detail.group;

import com.cybezo.model.user.Group;
import com.cybezo.search.contact.ContactSearchParams;
import com.cybezo.search.contact.ContactSearchTabFragment;
import com.cybezo.search.contact.ContactType;
import com.cybezo.xmut.R;

/**
 * Searches the members of the group in the "group_info" argument.
 */
public class GroupMemberSearchTabFragment extends ContactSearchTabFragment {

    @Override
    protected ContactSearchParams getSearchParams() {
        ContactSearchParams params = ContactSearchParams.buildByType(ContactType.colleague).setSearchHintText(getString(R.string.search_members));
        // Needs a Group under group_info, the key GroupDetailFragment.createArguments writes; a
        // missing one throws here.
        params.groupId = ((Group) getArguments().getSerializable("group_info")).getId();
        return params;
    }
}
