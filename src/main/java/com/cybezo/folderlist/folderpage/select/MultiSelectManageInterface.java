package com.cybezo.folderlist.folderpage.select;

/**
 * A page holding the select mode its child pages (its tabs) share: they select through its
 * presenter, and it rebuilds its action bar for the mode.
 */
public interface MultiSelectManageInterface<T> {
    MultiSelectPresenter<T> getMultiSelectPresenter();

    void refreshActionLayout();
}
