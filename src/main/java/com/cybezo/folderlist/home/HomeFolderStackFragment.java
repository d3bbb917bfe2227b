package com.cybezo.folderlist.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.framework.fragmentstack.BaseStackFragment;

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
        // A restored stack keeps its pages; a new one starts at the home page.
        if (getFragmentStackManager().getSize() == 0) {
            FragmentRedirector.openFolderMain(getFragmentStackManager(), false);
        }
        return view;
    }
}
