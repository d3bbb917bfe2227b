package com.cybezo.search.file;

import android.app.Dialog;

/**
 * A tap on a row of a ConfigurableMenuDialogFragment; tag is the object the dialog was given.
 */
public interface DialogItemClickListener {
    void onDialogItemClicked(Dialog dialog, DialogItem item, boolean isChecked, Object tag);
}
