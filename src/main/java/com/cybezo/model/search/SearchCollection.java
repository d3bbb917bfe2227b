package com.cybezo.model.search;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of one local search.
 */
public class SearchCollection {
    public final String keyword;
    public final List<SearchResult> results = new ArrayList<>();
    private boolean notifyNoMore;

    public SearchCollection(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The list shows that no more results follow.
     */
    public void setNotifyNoMore(boolean notifyNoMore) {
        this.notifyNoMore = notifyNoMore;
    }
}
