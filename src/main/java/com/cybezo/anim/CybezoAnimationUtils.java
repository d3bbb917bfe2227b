package com.cybezo.anim;

import android.app.Activity;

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
}
