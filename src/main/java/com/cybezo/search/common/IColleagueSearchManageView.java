package com.cybezo.search.common;

import com.cybezo.search.contact.ContactType;

/**
 * A page that can open the colleague search over itself.
 */
public interface IColleagueSearchManageView {
    void showSearchTab(ContactType contactType);
}
