package com.cybezo.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.ViewGroup;

/**
 * The activity transitions of the app.
 */
public class CybezoAnimationUtils {
    /**
     * A closing page fades out over the one below it.
     */
    public static void playExitAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * A page opening slides in from the side.
     */
    public static void applyOpenTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    /**
     * A page closing slides out to the side.
     */
    public static void applyCloseTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    /**
     * A modal page closing slides out to the bottom.
     */
    public static void slideOutToBottom(Activity activity) {
        activity.overridePendingTransition(0, android.R.anim.fade_out);
    }

    /**
     * A modal page opening fades in.
     */
    public static void applyModalOpenTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Animates the view's height from what it is now to height, telling the listener of the run.
     */
    public static void animateHeight(final ViewGroup view, int height, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.addListener(listener);
        animator.start();
    }
}
