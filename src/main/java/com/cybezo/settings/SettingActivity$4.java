package com.cybezo.settings;

import android.widget.CompoundButton;

import com.cybezo.utils.SettingProvider;

class SettingActivity$4 implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    SettingActivity$4(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the Wi-Fi-only download preference immediately on every toggle. Nothing else
        // happens here.
        SettingProvider.saveWifiDownload(isChecked);
    }
}
