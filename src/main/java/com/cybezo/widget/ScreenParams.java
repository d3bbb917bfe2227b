package com.cybezo.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

/**
 * The size of the screen a fragment or a page shows on.
 */
public class ScreenParams {
    private final DisplayMetrics metrics;

    public ScreenParams(Fragment fragment) {
        metrics = fragment.getResources().getDisplayMetrics();
    }

    public ScreenParams(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }
}
