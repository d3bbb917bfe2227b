package com.cybezo.dialog;

/**
 * Told when a dialog's work is over (a result shown and closed); tag names the dialog.
 */
public interface ICompleteListener {
    void complete(Object tag);
}
