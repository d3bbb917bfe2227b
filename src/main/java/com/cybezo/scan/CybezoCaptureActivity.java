/*
 * Hosts a CaptureFragment and sends any text it decodes to RouterManager, either from the live
 * camera or from a photo the user picks. A camera result reaches ScanResultCallback, which queues
 * OpenScannedUri on the UI thread. If the router accepts the URI the activity finishes; otherwise
 * the fragment shows its invalid-code overlay. For the photo path, PickPhotoClick opens
 * ImageSelectedActivity, onActivityResult takes the first chosen path, and DecodePickedPhoto shows
 * a loading dialog and runs DecodePhotoTask on TaskBuilder. The static helper classes all hold the
 * activity explicitly and reach the shared captureFragment field through it.
 */
package com.cybezo.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.router.RouterManager;
import com.cybezo.scan.qrd.CaptureFragment;
import com.cybezo.scan.qrd.OnCaptureCallback;
import com.cybezo.xmut.R;

import java.util.ArrayList;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class CybezoCaptureActivity extends BaseActivity {
    /**
     * Package-visible so the static helper classes can reach it through their activity reference;
     * it is assigned only by initFragment.
     */
    CaptureFragment captureFragment;
    private ActionLayoutManager actionLayoutManager;

    @Override
    public String getPageName() {
        return CybezoCaptureActivity.class.toString();
    }

    protected void initFragment() {
        // A fragment that the FragmentManager restored into the container is reused, so a
        // recreated activity never ends up with two capture fragments.
        captureFragment = (CaptureFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (captureFragment == null) {
            captureFragment = new CaptureFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, captureFragment).commit();
        }
    }


    /**
     * Runs from onPostCreate, after onCreate has built actionLayoutManager; calling it earlier
     * would reach a null manager. It always returns true.
     */
    public boolean setupActionBar() {
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder()
                .setTitle(getString(R.string.scan_title)).setBackIcon(R.drawable.vector_action_back)
                .setRightText(getString(R.string.photo)).setRightClickListener(new PickPhotoClick(this)).setBackVisible(true);
        getActionLayoutManager().setParams(builder.build());
        return true;
    }

    @Override
    public ActionLayoutManager getActionLayoutManager() {
        return actionLayoutManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4100 must match the request code used in PickPhotoClick. A cancelled pick or a missing
        // Intent is ignored.
        if(data != null && resultCode == Activity.RESULT_OK && requestCode == 4100){
            ArrayList<UploadFileBeen> results = ImageSelectedActivity.getSelectedImages(data.getExtras());
            if(results != null && !results.isEmpty()){
                // Only the first selected image is decoded; any further selections are dropped.
                String path = results.get(0).getPath();
                postDelayed(new DecodePickedPhoto(this, path), 0L);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_main);
        // Must exist before onPostCreate, because setupActionBar reads it through
        // getActionLayoutManager.
        actionLayoutManager = new ActionLayoutManager(this, (ViewGroup) findViewById(R.id.actionbar_area));
        initFragment();
        // The callback lives only in a plain fragment field, so it is attached again on every
        // creation, including when the fragment was restored.
        captureFragment.setCaptureCallback(new ScanResultCallback(this));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupActionBar();
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume; if the container already holds the fragment, nothing
        // changes.
        initFragment();
        super.onResume();
    }

    /**
     * The scanner read a text: the router is asked on the UI thread.
     */
    static class ScanResultCallback implements OnCaptureCallback {
        final CybezoCaptureActivity activity;

        ScanResultCallback(CybezoCaptureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void a(String result, Bitmap bitmap) {
            // decodeFromPath can call this from a TaskBuilder worker, so routing and any UI change
            // are moved onto the UI thread.
            activity.runOnUiThread(new OpenScannedUri(this, result));
        }
    }

    static class OpenScannedUri implements Runnable {
        final ScanResultCallback parent;
        final String path;

        OpenScannedUri(ScanResultCallback parent, String path) {
            this.parent = parent;
            this.path = path;
        }

        @Override
        public void run() {
            // The scanned text is parsed as a URI whatever it contains. The router's boolean
            // decides between closing the screen and showing the cannot-decode message.
            if(RouterManager.handleQrScanUri(this.parent.activity, Uri.parse(this.path))) {
                this.parent.activity.supportFinishAfterTransition();
            } else {
                this.parent.activity.captureFragment.showInvalidCapture(this.parent.activity.getString(R.string.cannot_decode_qrrecord));
            }

        }
    }

    static class PickPhotoClick implements View.OnClickListener {
        final CybezoCaptureActivity activity;

        PickPhotoClick(CybezoCaptureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The "confirmText" extra carries the OK label into the picker, and the result returns
            // to onActivityResult under 4100.
            this.activity.startActivityForResult(new Intent(this.activity, ImageSelectedActivity.class).putExtra("confirmText", this.activity.getString(R.string.ok)), 4100);
            CybezoAnimationUtils.applyOpenTransition(this.activity);
        }
    }

    static class DecodePickedPhoto implements Runnable {
        final CybezoCaptureActivity activity;
        final String path;

        DecodePickedPhoto(CybezoCaptureActivity activity, String path) {
            this.activity = activity;
            this.path = path;
        }

        @Override
        public void run() {
            // The dialog is shown before the background decode starts; both outcomes of
            // DecodePhotoTask dismiss it.
            LoadingBuilder.builder().setMessage(this.activity.getString(R.string.scaning)).setType(LoadingBuilder.Type.loading).build().show(this.activity.getSupportFragmentManager());
            TaskBuilder.getInstance().execute(new DecodePhotoTask(this));
        }
    }

    /**
     * Decodes the chosen picture in the background; with no code in it the error overlay shows.
     */
    static class DecodePhotoTask extends BaseProcessable<Boolean> {
        final DecodePickedPhoto parent;

        DecodePhotoTask(DecodePickedPhoto parent) {
            this.parent = parent;
        }

        @Override
        protected Boolean process(ProcessParam param) {
            // Runs on a TaskBuilder worker. When a code is found, decodeFromPath has already sent
            // its text through the fragment to ScanResultCallback before returning true.
            return parent.activity.captureFragment.decodeFromPath(parent.path);
        }

        @Override
        protected void onSuccess(ProcessParam param, Boolean decoded) {
            if (decoded) {
                parent.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success only the dialog is closed; routing has already been queued on
                        // the UI thread by the callback.
                        LoadingBuilder.dismiss(parent.activity.getSupportFragmentManager());
                    }
                });
            } else {
                parent.activity.runOnUiThread(new ShowDecodeFailure(this));
            }
        }
    }

    static class ShowDecodeFailure implements Runnable {
        final DecodePhotoTask wrapper;

        ShowDecodeFailure(DecodePhotoTask wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void run() {
            LoadingBuilder.dismiss(this.wrapper.parent.activity.getSupportFragmentManager());
            // This message covers a photo with no readable code at all, unlike the cannot-decode
            // message used when the router rejects the text.
            this.wrapper.parent.activity.captureFragment.showInvalidCapture(this.wrapper.parent.activity.getString(R.string.no_invalid_qrdcord));
        }
    }
}
