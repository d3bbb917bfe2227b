/*
 * Routes a dialog click to one no-op method per button, so a subclass overrides only the buttons
 * it needs.
 */
package com.cybezo.dialog;

import android.content.DialogInterface;

/**
 * Click listener of a SimpleDialogBuilder dialog split by button; override the button(s) wanted.
 */
public class SimpleDialogCallBackSupport implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other which value, such as BUTTON_NEUTRAL or a list index, is ignored.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onPositiveButtonClick(dialog, which);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            onNegativeButtonClick(dialog, which);
        }
    }

    public void onPositiveButtonClick(DialogInterface dialog, int which) {
    }

    public void onNegativeButtonClick(DialogInterface dialog, int which) {
    }
}
