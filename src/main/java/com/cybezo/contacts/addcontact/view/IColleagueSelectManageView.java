package com.cybezo.contacts.addcontact.view;

/**
 * The colleague picker as its list pages see it.
 */
public interface IColleagueSelectManageView {
    /**
     * Shows the tabs of colleagues, departments and groups.
     */
    void showSelectedTab();

    void onSelectionReset();

    /**
     * Ends the picking with the current selection.
     */
    void confirmSelection();
}
