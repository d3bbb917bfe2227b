package com.cybezo.framework.tab;

/**
 * A page shown in a tab: TabLayoutManager tells it when its tab is shown or left, and it gives the
 * title its tab can show.
 */
public interface TabPageInterface {
    void setPageVisible(boolean isVisible);

    CharSequence getTitle();
}
