package com.cybezo.model.searchItem;

import java.util.List;

/**
 * One page of search results.
 */
public interface ISearchResult<T> {
    List<T> items();

    String keywords();

    int pageNumber();

    int pageCount();

    int totalNumber();
}
