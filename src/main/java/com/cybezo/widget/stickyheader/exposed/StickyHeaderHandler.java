package com.cybezo.widget.stickyheader.exposed;

import java.util.List;

/**
 * An adapter whose rows a sticky-header layout manager is handed; its StickyHeader rows are the
 * titles of the sections.
 */
public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
