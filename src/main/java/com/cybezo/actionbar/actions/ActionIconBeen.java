package com.cybezo.actionbar.actions;

/**
 * An icon action of the action bar: its icon, what it does and its description.
 */
public class ActionIconBeen {
    public final int iconRes;
    public final Action action;
    public final String text;

    public ActionIconBeen(int iconRes, Action action, String text) {
        this.iconRes = iconRes;
        this.action = action;
        this.text = text;
    }
}
