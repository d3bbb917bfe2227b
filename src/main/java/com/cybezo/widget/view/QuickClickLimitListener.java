package com.cybezo.widget.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click in a burst: a click within 800 ms of the last one
 * let through is dropped.
 */
public abstract class QuickClickLimitListener implements View.OnClickListener {
    static final long MIN_INTERVAL = 800;
    private long lastClickTime = -MIN_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}
