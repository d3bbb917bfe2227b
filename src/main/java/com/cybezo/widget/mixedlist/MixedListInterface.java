package com.cybezo.widget.mixedlist;

/**
 * The list hosting mixed sections, as the sections see it.
 */
public interface MixedListInterface {
    /**
     * The section's rows changed: redraw them (their number may have changed).
     */
    void postRefreshItem(MixedListItemInterface item);

    /**
     * One row (local position) of the section changed.
     */
    void postRefreshItemAt(MixedListItemInterface item, int position);

    /**
     * The section finished loading; changed tells whether its rows must be redrawn.
     */
    void postItemState(MixedListItemInterface item, boolean changed);

    /**
     * A section refreshed itself (not as part of a load of the whole list).
     */
    void postRefreshState(MixedListItemInterface item, boolean isChanged);

    void setRefreshing(boolean refreshing);
}
