/*
 * Leaves the children in place and moves the whole content by its horizontal scroll. onMeasure
 * gives every other child the full width and gives the strip the row's height, and onLayout puts
 * the strip just past the right edge. onInterceptTouchEvent takes the gesture from the children
 * once the finger passes the touch slop. onTouchEvent then turns the finger's movement into a
 * scrollX between 0 and the strip's width, and on release snaps fully open or closed.
 */
package com.cybezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.cybezo.xmut.R;

/**
 * A list row that slides left under the finger to show its buttons. The child with the id
 * swipe_button_layout is the button strip, laid out right of the row; every other child fills the
 * row. A row swiped more than half of the strip's width stays open until quickClose.
 */
public class SwipeMenuLayout extends ViewGroup {
    private final int touchSlop;
    private boolean swipeEnable = true;
    private float downX;
    private int downScroll;
    /**
     * Set once a move passes the slop; cleared on down and on up or cancel.
     */
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            quickClose();
        }
    }

    public boolean isOpen() {
        // Any positive scroll counts, including while the finger is still moving.
        return getScrollX() > 0;
    }

    /**
     * Hides the buttons at once.
     */
    public void quickClose() {
        scrollTo(0, 0);
    }

    private View menuView() {
        return findViewById(R.id.swipe_button_layout);
    }

    private int menuWidth() {
        View menu = menuView();
        // A strip that is missing, or that is not a direct child, gives width 0, which keeps the
        // row from opening.
        return menu == null || menu.getParent() != this ? 0 : menu.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View menu = menuView();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The strip is skipped here and measured after the loop, because its height must match
            // the tallest of the other children.
            if (child == menu || child.getVisibility() == GONE) continue;
            LayoutParams params = child.getLayoutParams();
            // Each child gets exactly the row's width; its height follows its own layout height
            // within the row's height spec.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, params.height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        if (menu != null && menu.getParent() == this) {
            // The UNSPECIFIED width lets the strip take its natural width, which menuWidth later
            // reads as the swipe limit.
            menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View menu = menuView();
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (child == menu) {
                // Placed from x = width, outside the row's bounds, so the strip shows only once
                // scrollX moves the content left.
                child.layout(width, 0, width + child.getMeasuredWidth(), child.getMeasuredHeight());
            } else {
                child.layout(0, 0, width, child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downScroll = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance is checked. Disallowing the parent's intercept keeps an
                // enclosing list from taking over the gesture.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent, and the child that held it
        // receives a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down arrives here when no child took it; recording it gives the following
                // moves their starting point.
                downX = ev.getX();
                downScroll = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The scroll at touch-down plus how far the finger has moved left: a down at x=300
                // with scroll 0 and a move to x=220 gives 80, then clamped to 0..strip width.
                int scroll = (int) (downScroll + downX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), scroll)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the strip's width the row opens fully, otherwise it closes: with a 200
                // px strip, 101 opens and 100 closes.
                scrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
