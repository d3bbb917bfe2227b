package com.cybezo.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.scan.qrd.CaptureFragment;
import com.cybezo.xmut.R;

import java.util.ArrayList;

/**
 * Hosts the QR scanning fragment and lets the user pick a photo to decode instead of scanning
 * live.
 */
public class CybezoCaptureActivity extends BaseActivity {
    CaptureFragment captureFragment;
    private ActionLayoutManager actionLayoutManager;

    @Override
    public String getPageName() {
        return CybezoCaptureActivity.class.toString();
    }

    /**
     * Reuses the fragment the manager already holds in R.id.container, such as after recreation,
     * so a second CaptureFragment is never added on top of it.
     */
    protected void initFragment() {
        captureFragment = (CaptureFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (captureFragment == null) {
            captureFragment = new CaptureFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, captureFragment).commit();
        }
    }


    /**
     * Runs from onPostCreate, so the action layout manager built in onCreate already exists.
     */
    public boolean setupActionBar() {
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder()
                .setTitle(getString(R.string.scan_title)).setBackIcon(R.drawable.vector_action_back)
                .setRightText(getString(R.string.photo)).setRightClickListener(new CybezoCaptureActivity$2(this)).setBackVisible(true);
        getActionLayoutManager().setParams(builder.build());
        return true;
    }

    @Override
    public ActionLayoutManager getActionLayoutManager() {
        return actionLayoutManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the image selector result with request code 4100 is handled; any other result is
        // ignored.
        if(data != null && resultCode == Activity.RESULT_OK && requestCode == 4100){
            ArrayList<UploadFileBeen> results = ImageSelectedActivity.getSelectedImages(data.getExtras());
            if(results != null && !results.isEmpty()){
                // Only the first selected file is decoded.
                String path = results.get(0).getPath();
                // Deferred with a zero delay so the work runs after this callback returns.
                postDelayed(new CybezoCaptureActivity$3(this, path), 0L);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_main);
        actionLayoutManager = new ActionLayoutManager(this, (ViewGroup) findViewById(R.id.actionbar_area));
        initFragment();
        // initFragment must run first because it guarantees captureFragment is non-null here.
        captureFragment.setCaptureCallback(new CybezoCaptureActivity$1(this));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupActionBar();
    }

    @Override
    protected void onResume() {
        // Repeats the lookup so the field points at the fragment the manager currently holds.
        initFragment();
        super.onResume();
    }
}
