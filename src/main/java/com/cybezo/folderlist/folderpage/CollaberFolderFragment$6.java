package com.cybezo.folderlist.folderpage;

import com.cybezo.FragmentRedirector;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;

class CollaberFolderFragment$6 implements SearchElementDelegate.ClickListener {
    final CollaberFolderFragment fragment;

    CollaberFolderFragment$6(CollaberFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchClick() {
        FragmentRedirector.openSearch(fragment);
    }
}
