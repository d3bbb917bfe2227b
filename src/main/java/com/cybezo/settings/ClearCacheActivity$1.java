package com.cybezo.settings;

import android.view.View;

import taskpoll.execute.TaskBuilder;

/**
 * Clear row click: empties the cache folder in the background.
 */
class ClearCacheActivity$1 implements View.OnClickListener {
    final ClearCacheActivity activity;

    ClearCacheActivity$1(ClearCacheActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        TaskBuilder.getInstance().execute(new ClearCacheActivity$1$1(this));
    }
}
