package com.cybezo.department.space;

import android.view.View;

import com.cybezo.model.DataTypes;

/**
 * Runs on the main thread after a load. The loading and refresh indicators are cleared whether or
 * not the load succeeded.
 */
class DepartmentSpaceMemberListFragment$6$1 implements Runnable {
    final DataTypes.DepartmentContactsBundle bundle;
    final DepartmentSpaceMemberListFragment$6 parent;

    DepartmentSpaceMemberListFragment$6$1(DepartmentSpaceMemberListFragment$6 callback, DataTypes.DepartmentContactsBundle bundle) {
        parent = callback;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        parent.fragment.loadingView.setVisibility(View.GONE);
        parent.fragment.recyclerView.setVisibility(View.VISIBLE);
        parent.fragment.refreshLayout.setRefreshing(false);
        // On a null or failed result, the previous contacts and rows stay as they were.
        if (bundle != null && bundle.success) {
            parent.fragment.memberAdapter.setContacts(bundle.users);
            parent.fragment.memberAdapter.rebuildItems(parent.fragment.directMembersOnly, bundle.has_more);
        }
        parent.fragment.setPageVisible(false);

    }
}
