package com.cybezo.department.space;

import adapterdelegates.ItemClickListener;

import android.view.View;

import com.cybezo.folderlist.adapters.element.TitleElement;

/**
 * The filter title opens the direct / all members menu.
 */
class DepartmentSpaceMemberListFragment$5 implements ItemClickListener<TitleElement> {
    final DepartmentSpaceMemberListFragment fragment;

    DepartmentSpaceMemberListFragment$5(DepartmentSpaceMemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, TitleElement item, int position) {
        fragment.showFilterMenu();
    }
}
