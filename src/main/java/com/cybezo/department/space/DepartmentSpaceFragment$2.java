package com.cybezo.department.space;

import android.view.View;

import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.folderselect.SpaceLocation;

/**
 * The add menu's entry (a new folder) is made at the department's top level, through the files
 * tab's page.
 */
class DepartmentSpaceFragment$2 implements MenuItemClickListener {
    final DepartmentSpaceFragment fragment;

    DepartmentSpaceFragment$2(DepartmentSpaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMenuItemClick(MenuItemBean item, View view, int position) {
        DepartmentSpaceFolderListFragment files = (DepartmentSpaceFolderListFragment) fragment.getTabManager().getFragment("tag1");
        if (files != null) {
            files.itemEventProcesser.handleUploadMenu(new SpaceLocation(fragment.department), item.text);
        }
    }
}
