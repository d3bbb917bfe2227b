/*
 * Limits a colleague search to one department, whose id comes from the "department" argument.
 */
package com.cybezo.department.space;

import com.cybezo.model.department.Department;
import com.cybezo.search.contact.ContactSearchParams;
import com.cybezo.search.contact.ContactSearchTabFragment;
import com.cybezo.search.contact.ContactType;
import com.cybezo.xmut.R;

/**
 * Searches the members of the department in the "department" argument.
 */
public class DepartmentMemberSearchTabFragment extends ContactSearchTabFragment {

    @Override
    protected ContactSearchParams getSearchParams() {
        ContactSearchParams params = ContactSearchParams.buildByType(ContactType.colleague).setSearchHintText(getString(R.string.search_members));
        // The argument must be set; if it is missing, this line throws a NullPointerException.
        params.departmentId = ((Department) getArguments().getSerializable("department")).getId();
        return params;
    }
}
