package com.cybezo.settings;

import android.content.Intent;
import android.view.View;

/**
 * Cache row click: opens the page that shows and clears the cache.
 */
class SettingActivity$2 implements View.OnClickListener {
    final SettingActivity activity;

    SettingActivity$2(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity, ClearCacheActivity.class));
    }
}
