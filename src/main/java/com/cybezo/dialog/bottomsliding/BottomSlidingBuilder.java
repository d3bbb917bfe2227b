package com.cybezo.dialog.bottomsliding;

import com.cybezo.CybezoApplication;
import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a bottom menu entry by entry (a title string, an icon, optionally a format argument
 * string); show() gives the dialog, whose taps go to the listener given with any entry.
 */
public class BottomSlidingBuilder {
    private final List<MenuItemBean> items = new ArrayList<>();
    private MenuItemClickListener listener;

    public static BottomSlidingBuilder getBuilder() {
        return new BottomSlidingBuilder();
    }

    public BottomSlidingBuilder add(int textRes, int iconRes, MenuItemClickListener listener) {
        this.listener = listener;
        return add(textRes, iconRes);
    }

    public BottomSlidingBuilder add(int textRes, int iconRes) {
        items.add(new MenuItemBean(iconRes, CybezoApplication.getInstance().getString(textRes)));
        return this;
    }

    /**
     * An entry whose title takes the string formatArgRes as its argument.
     */
    public BottomSlidingBuilder add(int textRes, int formatArgRes, int iconRes) {
        CybezoApplication app = CybezoApplication.getInstance();
        items.add(new MenuItemBean(iconRes, app.getString(textRes, app.getString(formatArgRes))));
        return this;
    }

    public BottomSlidingNewDialog show() {
        BottomSlidingNewDialog dialog = BottomSlidingNewDialog.createMenu(items);
        dialog.setOnMenuItemClickListener(listener);
        return dialog;
    }
}
