package com.cybezo.department.space;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The member list's vertical layout, made for the list's adapter.
 */
class DepartmentSpaceMemberListFragment$2 extends LinearLayoutManager {
    final DepartmentSpaceMemberListFragment fragment;

    DepartmentSpaceMemberListFragment$2(DepartmentSpaceMemberListFragment fragment, Context context, DepartmentSpaceMemberListFragment$SpaceMemberListAdapter adapter) {
        super(context);
        this.fragment = fragment;
    }
}
