package com.cybezo.widget.tablayout;

import android.content.Context;
import android.support.design.widget.TabItem;

/**
 * A tab added to a CustomTabLayout in code; its title is set on the tab it becomes.
 */
public class CustomTabItem extends TabItem {
    public CustomTabItem(Context context) {
        super(context);
    }
}
