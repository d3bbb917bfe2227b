package com.cybezo.department.space;

import com.cybezo.view.CustomRefreshLayout;

/**
 * Pull to refresh reloads the members with the active filter.
 */
class DepartmentSpaceMemberListFragment$1 implements CustomRefreshLayout.OnRefreshListener {
    final DepartmentSpaceMemberListFragment fragment;

    DepartmentSpaceMemberListFragment$1(DepartmentSpaceMemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadMembers();
    }
}
