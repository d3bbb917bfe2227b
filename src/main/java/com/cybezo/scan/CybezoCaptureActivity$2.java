package com.cybezo.scan;

import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.xmut.R;

/**
 * Photo action click: opens the image selector with an OK label, then plays the enter animation.
 */
class CybezoCaptureActivity$2 implements View.OnClickListener {
    final CybezoCaptureActivity activity;

    CybezoCaptureActivity$2(CybezoCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CybezoRedirector.openImageSelector(this.activity, false, this.activity.getString(R.string.ok));
        CybezoAnimationUtils.startEnterAnimation(this.activity);
    }
}
