package com.cybezo.department.space;

import android.view.View;

import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.xmut.R;

class DepartmentSpaceMemberListFragment$7 implements MenuItemClickListener {
    final DepartmentSpaceMemberListFragment fragment;

    DepartmentSpaceMemberListFragment$7(DepartmentSpaceMemberListFragment departmentSpaceMemberListFragment) {
        fragment = departmentSpaceMemberListFragment;
    }

    @Override
    public void onMenuItemClick(MenuItemBean menuItemBean, View view, int i) {
        boolean direct;
        // Only the direct_members text means direct members. Any other item selects all members.
        if (fragment.getString(R.string.direct_members).equals(menuItemBean.text))
            direct = true;
        else
            direct = false;
        // Picking the filter that is already active does nothing. A change updates the flag before
        // loadMembers, because the request reads it.
        if (fragment.directMembersOnly != direct) {
            fragment.directMembersOnly = direct;
            // This spinner is cleared again in DepartmentSpaceMemberListFragment$6$1 when the
            // response is handled.
            fragment.refreshLayout.setRefreshing(true);
            fragment.loadMembers();
            return;
        } else {
            return;
        }
    }
}
