package com.cybezo.department.space;

import com.cybezo.CybezoRedirector;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;

/**
 * The search row opens the colleague search.
 */
class DepartmentSpaceMemberListFragment$4 implements SearchElementDelegate.ClickListener {
    final DepartmentSpaceMemberListFragment fragment;

    DepartmentSpaceMemberListFragment$4(DepartmentSpaceMemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchClick() {
        fragment.startActivity(CybezoRedirector.pageIntent(fragment.getActivity(), "com.cybezo.contacts.InviteSearchActivity"));
    }
}
