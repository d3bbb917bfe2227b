package com.cybezo.settings;

import android.content.DialogInterface;

import com.cybezo.baseutils.ThirdPartyRedirect;

/**
 * The push type dialog's buttons: the copy button puts the shown text on the clipboard.
 */
class SettingActivity$7 implements DialogInterface.OnClickListener {
    final SettingActivity activity;
    final String message;

    SettingActivity$7(SettingActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ThirdPartyRedirect.copyToClipboard(this.activity, this.message);
        }
    }
}
