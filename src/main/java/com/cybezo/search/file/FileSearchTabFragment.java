/*
 * Hosts the file search tabs. An "all folders" tab is always present, and a "current folder" tab
 * comes first when a folder was passed in. The tab bar is shown only when both tabs exist. The
 * current-folder tab gets this fragment's own arguments, so it searches inside that folder.
 */
package com.cybezo.search.file;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.search.BaseSearchTableFragment;
import com.cybezo.xmut.R;

public class FileSearchTabFragment extends BaseSearchTableFragment {

    private SpaceLocation spaceLocation;

    private boolean hasCurrentFolder() {
        // This checks for a folder item, not a folder id, so the tab is offered whenever the
        // location carries a folder.
        return spaceLocation != null && spaceLocation.folderItem != null;
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createView(inflater, savedInstanceState);
        setTabVisible(hasCurrentFolder());
        return view;
    }

    protected String getTabTag() {
        return FileSearchTabFragment.class.toString();
    }

    @Override
    protected String getSearchAction() {
        return getString(R.string.search_files);
    }

    @Override
    protected void loadTabs() {
        if (hasCurrentFolder()) {
            // Passing on this fragment's arguments hands the "spaceLocation" entry to
            // FileSearchFragment, which limits that tab to the folder.
            addTab(getString(R.string.current_folder), TAG.thisFolder.getValue(), FileSearchFragment.class, getArguments());
        }
        // An empty bundle leaves FileSearchFragment with no space location, so its folder id is -1
        // and the search covers all spaces, including departments.
        addTab(getString(R.string.menu_all_folder), TAG.allFolder.getValue(), FileSearchFragment.class, new Bundle(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            spaceLocation = (SpaceLocation) getArguments().getSerializable("spaceLocation");
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * The tags of the two tabs.
     */
    enum TAG {
        /**
         * The constant names double as the tab tag strings, as getValue shows.
         */
        thisFolder, allFolder;

        String getValue() {
            return name();
        }
    }
}
