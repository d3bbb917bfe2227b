package com.cybezo.widget.stickyheader.exposed;

/**
 * Marks a list item that stays pinned at the top of the list while its section scrolls under it.
 */
public interface StickyHeader {
}
