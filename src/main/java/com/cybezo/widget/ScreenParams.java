package com.cybezo.widget;

import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

/**
 * The size of the screen a fragment shows on.
 */
public class ScreenParams {
    private final DisplayMetrics metrics;

    public ScreenParams(Fragment fragment) {
        metrics = fragment.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }
}
