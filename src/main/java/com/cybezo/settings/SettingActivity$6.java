package com.cybezo.settings;

import android.view.View;

/**
 * Push type row click (debug area): shows the push type dialog.
 */
class SettingActivity$6 implements View.OnClickListener {
    final SettingActivity activity;

    SettingActivity$6(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showPushTypeDialog();
    }
}
