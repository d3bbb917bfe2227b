package com.cybezo.dialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * The cancel button: tells the click listener, then closes the dialog.
 */
final class SimpleDialogBuilder$SimpleDialog$1 implements View.OnClickListener {
    final SimpleDialogBuilder$SimpleDialog dialog;

    SimpleDialogBuilder$SimpleDialog$1(SimpleDialogBuilder$SimpleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.clickListener != null) {
            dialog.clickListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_NEGATIVE);
        }
        if (SimpleDialogBuilder.isCancelAllowed()) {
            dialog.dismiss();
        }
    }
}
