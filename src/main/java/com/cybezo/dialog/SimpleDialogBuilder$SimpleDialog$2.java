package com.cybezo.dialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * The ok button: tells the click listener, then closes the dialog.
 */
final class SimpleDialogBuilder$SimpleDialog$2 implements View.OnClickListener {
    final SimpleDialogBuilder$SimpleDialog dialog;

    SimpleDialogBuilder$SimpleDialog$2(SimpleDialogBuilder$SimpleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.clickListener != null) {
            dialog.clickListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
        }
        if (SimpleDialogBuilder.isDismissAllowed()) {
            dialog.dismiss();
        }
    }
}
