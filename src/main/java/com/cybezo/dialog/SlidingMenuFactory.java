package com.cybezo.dialog;

import android.content.Context;

import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;

/**
 * Builds the bottom menus of the pages.
 */
public class SlidingMenuFactory {
    private final Context context;

    public SlidingMenuFactory(Context context) {
        this.context = context;
    }

    /**
     * A question with a confirm and a cancel item.
     */
    public BottomSlidingNewDialog createConfirmDialog(String message, String confirmText, String cancelText) {
        return BottomSlidingNewDialog.create(message, confirmText, cancelText);
    }
}
