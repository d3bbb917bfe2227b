package com.cybezo.scan;

import android.content.Intent;
import android.view.View;

import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.imagechoose.ImageSelectedActivity;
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
        this.activity.startActivityForResult(new Intent(this.activity, ImageSelectedActivity.class).putExtra("confirmText", this.activity.getString(R.string.ok)), 4100);
        CybezoAnimationUtils.applyOpenTransition(this.activity);
    }
}
