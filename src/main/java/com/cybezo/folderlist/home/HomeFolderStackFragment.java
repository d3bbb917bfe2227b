package com.cybezo.folderlist.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.department.space.DepartmentSpaceFragment;
import com.cybezo.folderlist.folderpage.CollabExternalFolderFragment;
import com.cybezo.folderlist.folderpage.CollaberFolderFragment;
import com.cybezo.folderlist.folderpage.PersonalFolderFragment;
import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.framework.fragmentstack.BaseStackFragment;
import com.cybezo.framework.fragmentstack.FragmentStackManager;

/**
 * The Files tab: a page stack with its action bar, starting at the files home page; the pages
 * opened from the home rows are pushed on it.
 */
public class HomeFolderStackFragment extends BaseStackFragment {
    @Override
    public boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createView(inflater, savedInstanceState);
        FragmentStackManager manager = getFragmentStackManager();
        registerSpaces(manager);
        // A restored stack keeps its pages; a new one starts at the home page.
        if (manager.getSize() == 0) {
            FragmentRedirector.openFolderMain(manager, false);
        }
        return view;
    }

    /**
     * Maps each action name the home rows open to the page class opened for it; the other tabs'
     * stacks open spaces through the same names.
     */
    public static void registerSpaces(FragmentStackManager manager) {
        manager.registerAction("action_department_space", DepartmentSpaceFragment.class);
        manager.registerAction("action_folder_detail", FolderDetailFragment.class);
        manager.registerAction("action_personal_space", PersonalFolderFragment.class);
        manager.registerAction("action_collaboration_space", CollaberFolderFragment.class);
        manager.registerAction("action_external_collaboration_space", CollabExternalFolderFragment.class);
    }
}
