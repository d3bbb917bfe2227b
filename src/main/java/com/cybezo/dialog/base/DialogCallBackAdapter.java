package com.cybezo.dialog.base;

/**
 * Told which button of a dialog was pressed; check is the state of the dialog's check box.
 */
public class DialogCallBackAdapter {
    public void onDialogClicked(DialogBuilder builder, DialogBuilder.CLICK_RESULT result, boolean check) {
    }
}
