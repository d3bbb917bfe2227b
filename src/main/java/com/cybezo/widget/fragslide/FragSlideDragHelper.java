/*
 * Drives a ViewDragHelper over the container. open and close set the opening flag and either
 * finish at once or start a settle; an animated open waits for onLayout, which puts the new top at
 * the right edge and settles it to 0. A drag can only start at the left edge, and each position
 * change updates slideLeft, shifts the view behind and reports progress to the listener. When the
 * drag helper goes idle, finishSlide decides from opening and slideLeft whether the top was
 * popped, opened or the slide cancelled. continueSettling, dispatchDraw, the touch methods and
 * onLayout are to be called from the container's matching passes.
 */
package com.cybezo.widget.fragslide;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the container's top child sideways: in from the right edge when a fragment is opened, out
 * to the right when it is closed or dragged from the left edge. Reports each stage to the internal
 * listener; a slide that ends outside pops the top fragment.
 */
class FragSlideDragHelper {
    private final FragSlideContainerView container;
    private final OnFragSlideInternalListener listener;
    private final ViewDragHelper dragHelper;

    /**
     * The view in motion and its left edge, kept so that a relayout during a slide can put it
     * back.
     */
    private View slidingView;
    private int slideLeft;
    private boolean sliding;
    private boolean opening;
    private boolean pendingOpen;
    /**
     * True once an open finishes; cleared only when a slide closes the top.
     */
    private boolean opened;
    /**
     * The last value told to the listener, so that it is told only of changes.
     */
    private boolean slideEnabled;

    private Drawable shadowDrawable;
    private int shadowDistance;
    private float fadePercent;
    /**
     * The part of the top's remaining distance by which the view behind is shifted left.
     */
    private float scrollBehindScale;

    FragSlideDragHelper(FragSlideContainerView container, OnFragSlideInternalListener listener) {
        this.container = container;
        this.listener = listener;
        dragHelper = ViewDragHelper.create(container, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    boolean isSliding() {
        return sliding;
    }

    boolean isOpened() {
        return opened;
    }

    private View getTopView() {
        int count = container.getChildCount();
        // The last child draws above the others, so it is the top.
        return count == 0 ? null : container.getChildAt(count - 1);
    }

    private View getBehindView() {
        int count = container.getChildCount();
        return count < 2 ? null : container.getChildAt(count - 2);
    }

    /**
     * Shows the newly pushed top: slid in from the right once it is laid out, or at once.
     */
    void open(boolean animate) {
        opening = true;
        if (!animate) {
            // opening is true, so finishSlide reports the top as opened.
            finishSlide();
            return;
        }
        sliding = true;
        // The new top may not be laid out yet, so its start position and the settle wait for the
        // next onLayout.
        pendingOpen = true;
        listener.onSlideStart();
        container.requestLayout();
    }

    /**
     * Takes the top away: slid out to the right, or at once; then the top is popped.
     */
    void close(boolean animate) {
        opening = false;
        listener.onSlideStart();
        View top = getTopView();
        slidingView = top;
        // Set to the width first, so that the path without animation reaches finishSlide with the
        // top counted as fully out, and pops it.
        slideLeft = container.getWidth();
        if (animate && top != null && container.getWidth() > 0) {
            sliding = true;
            slideLeft = top.getLeft();
            // A false result means nothing is left to move; slideLeft then falls back to the
            // width, so the top is still popped.
            if (dragHelper.smoothSlideViewTo(top, container.getWidth(), top.getTop())) {
                ViewCompat.postInvalidateOnAnimation(container);
                return;
            }
            slideLeft = container.getWidth();
        }
        finishSlide();
    }

    private void finishSlide() {
        // Closed only when not opening and the left edge has reached the width; an edge drag
        // released back at 0 counts as cancelled.
        boolean closed = !opening && slideLeft >= container.getWidth();
        sliding = false;
        slidingView = null;
        slideLeft = 0;
        View behind = getBehindView();
        // Undoes the shift that onViewPositionChanged gave the view behind.
        if (behind != null) behind.setTranslationX(0);
        if (closed) {
            listener.onPopped();
            opened = false;
            listener.onSlideFinished();
        } else if (opening) {
            opened = true;
            listener.onSlideFinished();
        } else {
            listener.onSlideCancelled();
        }
        // Sliding back needs more than one fragment.
        boolean enabled = container.getSize() > 1;
        if (enabled != slideEnabled) {
            slideEnabled = enabled;
            listener.onSlideEnabledChanged(enabled);
        }
        listener.onPrepareDetach(closed);
        container.invalidate();
    }

    boolean continueSettling() {
        boolean settling = dragHelper.continueSettling(true);
        if (settling) ViewCompat.postInvalidateOnAnimation(container);
        return settling;
    }

    void dispatchDraw(Canvas canvas) {
        if (!sliding || slidingView == null) return;
        int left = slidingView.getLeft();
        int width = container.getWidth();
        if (fadePercent > 0 && width > 0 && left > 0) {
            // The dimming fades as the top leaves: width 1000, left 250 and fadePercent 0.6 give
            // 255*0.6*750/1000 = 114.75, which truncates to 114.
            int alpha = (int) (255 * fadePercent * (width - left) / width);
            canvas.save();
            // Limits the dimming to the uncovered strip left of the sliding view.
            canvas.clipRect(0, 0, left, container.getHeight());
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            canvas.restore();
        }
        if (shadowDrawable != null) {
            // The shadow fills the band shadowDistance wide just left of the sliding view.
            shadowDrawable.setBounds(left - shadowDistance, slidingView.getTop(), left, slidingView.getBottom());
            shadowDrawable.draw(canvas);
        }
    }

    boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        // Returns true always, so the rest of the gesture keeps coming here.
        return true;
    }

    void onLayout(boolean changed, int l, int t, int r, int b) {
        View top = getTopView();
        if (pendingOpen) {
            pendingOpen = false;
            int width = r - l;
            // With no top or no width there is nothing to slide, so the open finishes at once.
            if (top == null || width == 0) {
                finishSlide();
                return;
            }
            slidingView = top;
            slideLeft = width;
            // Moves the top so its left edge is at the width, the start of the slide in.
            top.offsetLeftAndRight(width - top.getLeft());
            if (dragHelper.smoothSlideViewTo(top, 0, top.getTop())) {
                ViewCompat.postInvalidateOnAnimation(container);
            } else {
                finishSlide();
            }
        } else if (sliding && slidingView != null) {
            // A new layout puts every child back at 0; the moving one keeps its place.
            slidingView.offsetLeftAndRight(slideLeft - slidingView.getLeft());
        }
    }

    void setShadowDrawable(Drawable shadowDrawable) {
        this.shadowDrawable = shadowDrawable;
    }

    void setShadowDistance(int shadowDistance) {
        this.shadowDistance = shadowDistance;
    }

    void setFadePercent(float fadePercent) {
        this.fadePercent = fadePercent;
    }

    void setScrollBehindScale(float scrollBehindScale) {
        this.scrollBehindScale = scrollBehindScale;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Refuses direct captures; a view is captured only through onEdgeDragStarted.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            View top = getTopView();
            // Ignored while another slide runs, with no top, or with fewer than two fragments.
            if (sliding || top == null || container.getSize() < 2) return;
            // Makes the fragment beneath visible before the top moves off it.
            container.getCurrentFragment();
            opening = false;
            sliding = true;
            slidingView = top;
            slideLeft = top.getLeft();
            listener.onSlideStart();
            dragHelper.captureChildView(top, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return container.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the top between its resting place and fully off the right edge.
            return Math.max(0, Math.min(left, container.getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Holds the view at its vertical position.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            slideLeft = left;
            int width = container.getWidth();
            if (width == 0) return;
            View behind = getBehindView();
            // With width 1000, left 400 and scale 0.3, the view behind sits at -180 px; the shift
            // reaches 0 when the top is fully out.
            if (behind != null) behind.setTranslationX(-(width - left) * scrollBehindScale);
            // The last argument is the part of the width moved, in whole percent: left 400 of 1000
            // gives 40.
            listener.onFragmentChanged(container.fragmentStack.peek(1), container.fragmentStack.peek(), left * 100 / width);
            container.invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = container.getWidth();
            // Closes on a rightward fling faster than the minimum velocity, or on a release past
            // half the width without moving left: width 1000, left 600, xvel 0 closes.
            boolean close = xvel > dragHelper.getMinVelocity() || (xvel >= 0 && releasedChild.getLeft() > width / 2);
            dragHelper.settleCapturedViewAt(close ? width : 0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(container);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // A settle that has ended closes out the slide; the pendingOpen check keeps an open
            // that is waiting for layout from finishing early.
            if (state == ViewDragHelper.STATE_IDLE && sliding && !pendingOpen) finishSlide();
        }
    }
}
