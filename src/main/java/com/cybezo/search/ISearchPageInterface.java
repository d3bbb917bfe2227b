package com.cybezo.search;

/**
 * A results page that runs a search for the text typed in its host's search box.
 */
public interface ISearchPageInterface {
    void search(String key);
}
