/*
 * Builds a tip from two nested FrameLayouts inside a translucent, title-less dialog: outside fills
 * the window and takes the outside taps, and tip holds the given content. The setters only store
 * values or change these views, so they can come in any order before show. placeTip runs on every
 * layout of outside, so the tip is placed once its size is known and again after any later layout.
 * show and dismiss both go through animate, and the dialog is only dismissed once the dismiss
 * animation ends.
 */
package com.cybezo.widget.tips;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A small tip shown in a full-screen see-through dialog, placed next to an anchor view. Gravity 1
 * puts it below the anchor, any other value above it; without an anchor it is centred. Touching
 * the area outside the tip dismisses it when setTouchOutsideDismiss(true) was given.
 */
public class EasyDialog {

    private final Dialog dialog;
    private final FrameLayout outside;
    private final FrameLayout tip;
    private View anchorView;
    private int gravity;
    private int marginHorizontal;
    private int marginVertical;
    private long showDuration;
    /**
     * From and to values of 1 with a duration of 0 mean no visible animation until the setters
     * change them.
     */
    private float showFrom = 1f;
    private float showTo = 1f;
    private long dismissDuration;
    private float dismissFrom = 1f;
    private float dismissTo = 1f;
    private boolean touchOutsideDismiss;
    /**
     * True while the dismiss animation runs, so repeated dismiss calls start only one animation;
     * show clears it.
     */
    private boolean dismissing;
    private OnEasyDialogDismissed onDismissedListener;

    public EasyDialog(Context context) {
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        outside = new FrameLayout(context);
        tip = new FrameLayout(context);
        outside.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Taps on the tip reach this listener too, unless the tip or its content handles them;
        // setOnClickListener makes the tip clickable for that.
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchOutsideDismiss) {
                    dismiss();
                }
            }
        });
        outside.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The tip can only be placed once outside and the tip have sizes, which a layout
                // pass gives.
                placeTip();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(outside, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Fires for every dismissal: the one at the end of the dismiss animation, and also the
        // back key, which closes the dialog without that animation.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onDismissedListener != null) {
                    onDismissedListener.onDismissed();
                }
            }
        });
    }

    public EasyDialog setContentView(View view) {
        // Replaces any earlier content, so the tip holds one view at most.
        tip.removeAllViews();
        tip.addView(view);
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        tip.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    /**
     * The tip scales and fades from one value to the other over the duration (milliseconds).
     */
    public EasyDialog setShowAnimation(long duration, float from, float to) {
        showDuration = duration;
        showFrom = from;
        showTo = to;
        return this;
    }

    public EasyDialog setDismissAnimation(long duration, float from, float to) {
        dismissDuration = duration;
        dismissFrom = from;
        dismissTo = to;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        this.touchOutsideDismiss = touchOutsideDismiss;
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        // The tip's layout params exist from the constructor. With MATCH_PARENT the tip is as wide
        // as outside, and placeTip's clamp then sets x to marginHorizontal.
        tip.getLayoutParams().width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        return this;
    }

    /**
     * The horizontal margin keeps the tip off the screen edges; the vertical one is the gap
     * between the tip and its anchor.
     */
    public EasyDialog setMargins(int horizontal, int vertical) {
        marginHorizontal = horizontal;
        marginVertical = vertical;
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        outside.setBackgroundColor(color);
        return this;
    }

    /**
     * Called when the tip itself is tapped; null leaves taps on the tip unhandled.
     */
    public EasyDialog setOnClickListener(View.OnClickListener clickListener) {
        tip.setOnClickListener(clickListener);
        tip.setClickable(clickListener != null);
        return this;
    }

    public void setOnDismissedListener(OnEasyDialogDismissed onDismissedListener) {
        this.onDismissedListener = onDismissedListener;
    }

    public void show() {
        if (dialog.getWindow() != null) {
            // A transparent window background and a full-size window let outside cover the whole
            // screen, with only its own colour showing.
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dismissing = false;
        dialog.show();
        // The tip starts at the show from values right after the dialog appears.
        animate(showFrom, showTo, showDuration, null);
    }

    public void dismiss() {
        // Nothing is done while a dismissal is already animating or when the dialog is not
        // showing.
        if (dismissing || !dialog.isShowing()) {
            return;
        }
        dismissing = true;
        animate(dismissFrom, dismissTo, dismissDuration, new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    private void animate(float from, float to, long duration, Runnable endAction) {
        // The start values are set at once, then scale and alpha move together to the same target.
        // Example: from 0 to 1 over 300 ms grows the tip from nothing while fading it in.
        tip.setScaleX(from);
        tip.setScaleY(from);
        tip.setAlpha(from);
        android.view.ViewPropertyAnimator animator = tip.animate().scaleX(to).scaleY(to).alpha(to).setDuration(duration);
        // Only dismiss passes an end action, which closes the dialog.
        if (endAction != null) {
            animator.withEndAction(endAction);
        }
    }

    private void placeTip() {
        // Before the first layout these sizes are 0.
        int width = tip.getWidth();
        int height = tip.getHeight();
        int areaWidth = outside.getWidth();
        int areaHeight = outside.getHeight();
        if (anchorView == null) {
            // Example: an area 1080 wide and a tip 400 wide give x = 340.
            tip.setX((areaWidth - width) / 2f);
            tip.setY((areaHeight - height) / 2f);
            return;
        }
        int[] anchor = new int[2];
        int[] area = new int[2];
        anchorView.getLocationOnScreen(anchor);
        outside.getLocationOnScreen(area);
        // Anchor position relative to outside, since setX and setY work in the parent's
        // coordinates.
        int anchorLeft = anchor[0] - area[0];
        int anchorTop = anchor[1] - area[1];
        // The tip is centred on the anchor, then clamped inside the margins. Example: anchorLeft
        // 900, anchor width 100, tip 400, area 1080, margin 20 gives x = 750, clamped to 1080 −
        // 400 − 20 = 660.
        float x = anchorLeft + (anchorView.getWidth() - width) / 2f;
        x = Math.max(marginHorizontal, Math.min(x, areaWidth - width - marginHorizontal));
        // Example: anchorTop 500, anchor height 48, tip height 200, gap 10 gives y = 558 below the
        // anchor, or 500 − 200 − 10 = 290 above it.
        float y = gravity == 1
                ? anchorTop + anchorView.getHeight() + marginVertical
                : anchorTop - height - marginVertical;
        // With the numbers above, x is 660, so the pivot lands at 900 + 50 − 660 = 290 px inside
        // the tip, under the anchor's centre even after the clamp moved the tip.
        tip.setX(x);
        tip.setY(y);
        // The tip scales around the point nearest the anchor.
        tip.setPivotX(anchorLeft + anchorView.getWidth() / 2f - x);
        // Pivot y 0 is the tip's top edge, which faces an anchor above it; height is the bottom
        // edge, which faces an anchor below it.
        tip.setPivotY(gravity == 1 ? 0 : height);
    }

    /**
     * Told once the tip has gone.
     */
    public interface OnEasyDialogDismissed {
        void onDismissed();
    }
}
