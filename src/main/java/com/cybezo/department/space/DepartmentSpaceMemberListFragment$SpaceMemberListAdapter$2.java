package com.cybezo.department.space;

import adapterdelegates.ItemClickListener;

import android.view.View;

import com.cybezo.folderlist.adapters.element.TitleElement;

/**
 * A tap on the filter title goes to the adapter's title listener.
 */
class DepartmentSpaceMemberListFragment$SpaceMemberListAdapter$2 implements ItemClickListener<TitleElement> {
    final DepartmentSpaceMemberListFragment$SpaceMemberListAdapter adapter;

    DepartmentSpaceMemberListFragment$SpaceMemberListAdapter$2(DepartmentSpaceMemberListFragment$SpaceMemberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(View view, TitleElement item, int position) {
        if (adapter.titleClickListener != null) {
            adapter.titleClickListener.onItemClick(view, item, position);
        }
    }
}
