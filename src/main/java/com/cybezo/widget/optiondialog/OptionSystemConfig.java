package com.cybezo.widget.optiondialog;

import android.content.Context;
import android.content.res.Resources;

/**
 * Whether the system shows its on-screen navigation bar, so full-screen pages keep their content
 * clear of it.
 */
public class OptionSystemConfig {
    private final Context context;

    public OptionSystemConfig(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && resources.getBoolean(id);
    }
}
