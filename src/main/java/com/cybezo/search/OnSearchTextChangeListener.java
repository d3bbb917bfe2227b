package com.cybezo.search;

/**
 * Told by SearchLayoutHolder when the search text is edited and when the keyboard's search key is
 * pressed.
 */
public interface OnSearchTextChangeListener {
    void onEditChange(String text);

    void onSearch(String text);
}
