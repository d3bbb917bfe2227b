package com.cybezo.settings;

import android.widget.CompoundButton;

import com.cybezo.utils.SettingProvider;

class SettingActivity$5 implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    SettingActivity$5(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the keep-login choice immediately on every toggle. Nothing else happens here.
        SettingProvider.setKeepLoginState(isChecked);
    }
}
