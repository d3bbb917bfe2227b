package com.cybezo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view as tall as its content but never taller than half the screen, so a long text
 * scrolls inside a dialog that still fits.
 */
public class FitHeightScrollView extends ScrollView {
    public FitHeightScrollView(Context context) {
        super(context);
    }

    public FitHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
