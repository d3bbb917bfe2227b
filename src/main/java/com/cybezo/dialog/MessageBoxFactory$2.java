package com.cybezo.dialog;

import android.content.DialogInterface;

/**
 * The button of the error dialog: runs the caller's follow-up, if any.
 */
final class MessageBoxFactory$2 implements DialogInterface.OnClickListener {
    final Runnable runnable;

    MessageBoxFactory$2(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
