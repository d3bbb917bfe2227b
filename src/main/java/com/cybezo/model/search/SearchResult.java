package com.cybezo.model.search;

import com.cybezo.model.user.User;

/**
 * A user, group or department matching a local search.
 */
public class SearchResult {
    public final User user;

    public SearchResult(User user) {
        this.user = user;
    }
}
