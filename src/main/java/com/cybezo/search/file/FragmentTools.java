/*
 * Shows a dialog fragment tagged with its class's simple name, so each dialog class gets one tag.
 */
package com.cybezo.search.file;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment helpers.
 */
public class FragmentTools {
    public static void showDialog(FragmentManager fragmentManager, DialogFragment dialog) {
        dialog.show(fragmentManager, dialog.getClass().getSimpleName());
    }
}
