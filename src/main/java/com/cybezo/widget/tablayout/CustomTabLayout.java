package com.cybezo.widget.tablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The app's tab strip: tabs with a title and a tag, as the design library's TabLayout shows them.
 */
public class CustomTabLayout extends TabLayout {
    private OnTabSelectedListener tabListener;

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hears each tab selected (selected true, also when tapped again) and unselected (false).
     */
    public interface OnTabListener {
        void onTabSelected(Tab tab, boolean selected);
    }

    public void setOnTabListener(final OnTabListener listener) {
        removeOnTabSelectedListener(tabListener);
        tabListener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                listener.onTabSelected(tab, true);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                listener.onTabSelected(tab, false);
            }

            @Override
            public void onTabReselected(Tab tab) {
                listener.onTabSelected(tab, true);
            }
        };
        addOnTabSelectedListener(tabListener);
    }
}
