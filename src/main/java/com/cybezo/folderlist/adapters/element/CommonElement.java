package com.cybezo.folderlist.adapters.element;

import java.io.Serializable;

/**
 * A plain list row: a title with an optional icon (-1 for none), divider and right arrow; it may
 * show a checkbox, checked or not, and a height of its own (0 or less keeps the layout's).
 */
public class CommonElement implements Serializable {
    public final String title;
    public final int icon;
    public final boolean dividerVisible;
    public final boolean rightArrowVisible;
    public boolean checkable;
    public boolean isChecked;
    public int height = -1;

    public CommonElement(String title, int icon, boolean dividerVisible, boolean rightArrowVisible) {
        this.title = title;
        this.icon = icon;
        this.dividerVisible = dividerVisible;
        this.rightArrowVisible = rightArrowVisible;
    }
}
