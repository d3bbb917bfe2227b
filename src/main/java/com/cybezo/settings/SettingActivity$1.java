package com.cybezo.settings;

import android.content.Intent;
import android.view.View;

/**
 * Language row click: opens the language page.
 */
class SettingActivity$1 implements View.OnClickListener {
    final SettingActivity activity;

    SettingActivity$1(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity, SettingLanguageActivity.class));
    }
}
