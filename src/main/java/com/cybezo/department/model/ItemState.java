package com.cybezo.department.model;

/**
 * A selectable row's state as bit flags: checked, enabled and locked (kept selected, not
 * changeable).
 */
public class ItemState {
    public static final int CHECKED = 1;
    public static final int ENABLED = 2;
    public static final int LOCKED = 4;

    public static boolean isChecked(int state) {
        return (state & CHECKED) != 0;
    }

    public static boolean isEnabled(int state) {
        return (state & ENABLED) != 0;
    }

    public static boolean isLocked(int state) {
        return (state & LOCKED) != 0;
    }
}
