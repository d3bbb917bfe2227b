package com.cybezo.search.file;

import com.cybezo.xmut.R;

/**
 * An item menu entry, named by the string resource of its text (the action handleMenuAction
 * matches).
 */
public class MenuString {
    private final int resId;

    public MenuString(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    /**
     * The delete entry, as a menu list holds it.
     */
    public static DialogItem delete() {
        return new DialogItem(null, new MenuString(R.string.delete));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MenuString && ((MenuString) o).resId == resId;
    }

    @Override
    public int hashCode() {
        return resId;
    }
}
