package com.cybezo.widget.stickyheader.exposed;

import java.util.List;

/**
 * An adapter whose rows a sticky-header layout manager reads: the rows that are StickyHeader items
 * stay pinned at the top while their section scrolls under them.
 */
public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
