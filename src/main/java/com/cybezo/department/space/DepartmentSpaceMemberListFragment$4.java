package com.cybezo.department.space;

import android.content.Intent;

import com.cybezo.search.SearchActivity;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;

/**
 * The search row opens the search of the department's members.
 */
class DepartmentSpaceMemberListFragment$4 implements SearchElementDelegate.ClickListener {
    final DepartmentSpaceMemberListFragment fragment;

    DepartmentSpaceMemberListFragment$4(DepartmentSpaceMemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchClick() {
        fragment.startActivity(new Intent(fragment.getActivity(), SearchActivity.class).setAction("fangcloud.action.search.department.member")
                .putExtra("department", fragment.department));
    }
}
