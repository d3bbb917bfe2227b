package com.cybezo.actionbar;

import com.cybezo.framework.BaseActionBarActivity;

/**
 * Sets a page's action bar to a title, with or without the back button.
 */
public class ActionBarHelperNew {
    public static void setup(BaseActionBarActivity activity, String title, boolean showBack) {
        activity.getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(title).setBackVisible(showBack).build());
    }
}
