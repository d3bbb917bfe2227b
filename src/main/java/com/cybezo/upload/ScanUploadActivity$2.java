package com.cybezo.upload;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.upload.external.SelectAndUploadFragment;
import com.cybezo.xmut.R;

import java.util.ArrayList;

/**
 * Shows SelectAndUploadFragment over the scanner so the user can pick where the scanned file goes.
 */
class ScanUploadActivity$2 implements Runnable {
    final ScanUploadActivity activity;
    final ArrayList list;

    ScanUploadActivity$2(ScanUploadActivity activity, ArrayList arrayList) {
        this.activity = activity;
        this.list = arrayList;
    }

    @Override
    public void run() {
        Bundle args = FileUploadPresenter.buildUploadArgs(list, UploadType.external_single);
        args.putBoolean("CAN_BACK", true);
        Fragment fragment = new SelectAndUploadFragment();
        fragment.setArguments(args);
        // Adding to the back stack lets back return to the scanner, and it makes onBackPressed
        // skip the exit dialog.
        activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out).replace(activity.containerId, fragment).addToBackStack(null).commit();
    }
}
