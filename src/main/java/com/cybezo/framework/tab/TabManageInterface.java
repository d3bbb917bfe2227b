package com.cybezo.framework.tab;

/**
 * A page that shows its content in tabs.
 */
public interface TabManageInterface {
    boolean isTabEnabled();

    TabLayoutManager getTabManager();
}
