package com.cybezo.common.swipedelegate;

import android.view.View;

/**
 * A tap on one of the buttons a list row shows when swiped: the button, its action (the button's
 * text), the row's item and the button's position or id.
 */
public interface OnSwipeMenuClickListener<E> {
    void onSwipeMenuClicked(View view, String action, E item, int which);
}
