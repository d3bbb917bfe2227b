package com.cybezo.framework.tab;

import android.os.Bundle;

/**
 * One tab of a tabbed page: its title, its tag (the id tab listeners receive), the fragment class
 * it shows and that fragment's arguments.
 */
public class TabInfo {
    public final String title;
    public final String tag;
    public final Class<?> clss;
    public final Bundle args;

    public TabInfo(String title, String tag, Class<?> clss, Bundle args) {
        this.title = title;
        this.tag = tag;
        this.clss = clss;
        this.args = args;
    }
}
