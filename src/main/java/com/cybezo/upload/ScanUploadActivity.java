/*
 * Runs a document-scanning flow and uploads the resulting file. onCreate builds a ScanDataManager
 * using the stored auto-mode flag, attaches it to the content container, observes it and
 * initializes DocumentScan; onPostCreate then starts the manager and shows the current mode. When
 * a scan finishes, the file goes straight to the spaceLocation extra through FileUploadPresenter,
 * or, when there is no location, a SelectAndUploadFragment is pushed so the user can pick a
 * target. A back press goes first to the current scan fragment and then to an exit confirmation
 * while pages exist, and the scan temp directory is deleted in onDestroy.
 */
package com.cybezo.upload;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.cv.DocumentScan;
import com.cybezo.cv.ResReplacement;
import com.cybezo.cv.ResType;
import com.cybezo.cv.ScanDataInterface;
import com.cybezo.cv.ScanDataManager;
import com.cybezo.cv.fragment.BaseScanFragment;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.storage.StorageProvider;
import com.cybezo.upload.external.SelectAndUploadFragment;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ScanUploadActivity extends BaseActivity implements ScanDataInterface, Observer {
    /**
     * The scan manager and ShowUploadTarget both place fragments in this container, and
     * onBackPressed inspects it.
     */
    int containerId = android.R.id.content;
    private ScanDataManager scanDataManager;
    /**
     * Null when the activity was started without a location; onScanFinished then lets the user
     * choose a target.
     */
    private SpaceLocation spaceLocation;

    @Override
    public ScanDataManager getScanDataManager() {
        return scanDataManager;
    }

    /**
     * Pressing the button and cancelling both finish the activity, so a camera failure always ends
     * the scan screen.
     */
    @Override
    public void showCameraError(Exception e) {
        SimpleDialogBuilder.Builder builder = SimpleDialogBuilder.builder()
                .setPositiveText(getString(R.string.know))
                .setMessage(getString(R.string.msg_camera_framework_bug))
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
        builder.build().show(getSupportFragmentManager(), "camera_framework_bug");
    }

    @Override
    public void onScanFinished(String filePath) {
        AnalysisManager.onEvent(getContext(),EventType.Document_scan_pdf_create_success);
        ArrayList<UploadFileBeen> list = new ArrayList<>();
        list.add(new UploadFileBeen(filePath));
        if (spaceLocation == null) {
            // With no location, the upload-target fragment is added through a zero-delay post
            // instead of inside this callback.
            postDelayed(new ShowUploadTarget(this, list), 0L);
        } else {
            // A null handler is enough, because uploadItems never calls it. That call may show the
            // mobile-traffic dialog, and on upload it finishes this activity with RESULT_OK.
            new FileUploadPresenter(this,null).uploadItems(spaceLocation,list);
        }
    }

    @Override
    public void showProgress(boolean isShow, String msg) {
        if (isShow) {
            // The loading dialog cannot be cancelled by the user, so it stays until
            // showProgress(false) dismisses it.
            LoadingBuilder.builder().setMessage(msg).setCancelable(false).build().show(getSupportFragmentManager());
        } else {
            LoadingBuilder.dismiss(getSupportFragmentManager());
        }
    }

    @Override
    public void showToast(String msg) {
        MessageToast.show(this,msg);
    }

    @Override
    public String getPageName() {
        return ScanUploadActivity.class.getSimpleName();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the close transition to every finish, including those triggered by the
        // camera-error dialog.
        CybezoAnimationUtils.applyCloseTransition(this);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        // The current scan fragment gets the first chance; if its onBackPressed returns true,
        // nothing else happens.
        if (!(fragment instanceof BaseScanFragment) || !((BaseScanFragment)fragment).onBackPressed()){
            // Confirmation is asked only with scanned pages and an empty back stack. For example,
            // 3 pages with no pushed fragment shows the dialog, whereas 3 pages with the
            // upload-target fragment on the back stack simply pops that fragment.
            if (scanDataManager.getPageCount() > 0 && getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                SimpleDialogBuilder.Builder builder = SimpleDialogBuilder.builder()
                        .setMessage(getString(R.string.sure_exit_delete_pictures))
                        .setPositiveText(getString(R.string.exit_scan))
                        .setNegativeText(getString(R.string.not_now))
                        .setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Only "exit" leaves the scan; "not now" keeps it.
                                if (id == DialogInterface.BUTTON_POSITIVE) {
                                    ScanUploadActivity.super.onBackPressed();
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling calls onBackPressed again, which shows the dialog
                                // once more for as long as pages remain and the back stack is
                                // empty.
                                ScanUploadActivity.this.onBackPressed();
                            }
                        });
                builder.build().show(getSupportFragmentManager(), "cancel_dialog");
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode comes from the user_config flag that update() writes back when the manager
        // reports a change.
        scanDataManager = new  ScanDataManager(StorageProvider.getStorage("user_config").getBoolean2("document_scan_auto_mode"));
        scanDataManager.attach(getSupportFragmentManager(), containerId);
        scanDataManager.addObserver(this);
        spaceLocation = (SpaceLocation) getIntent().getSerializableExtra("spaceLocation");
        // Scan files go to the document scan cache dir. String resources come from
        // ScanStrings.
        DocumentScan.init(this, CybezoFileCache.getDocumentScanDir(), 25, new ScanStrings(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.cybezo.cv.tools.Utils.deleteDir(com.cybezo.cv.tools.Utils.getTempDir(this));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate, after onCreate has attached the manager to the container.
        scanDataManager.start();
        this.showToast(getString(StorageProvider.getStorage("user_config").getBoolean2("document_scan_auto_mode") ? R.string.current_mode_is_auto : R.string.current_mode_is_manual));
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only the "auto_scan_changed" notification is persisted; any other argument is ignored.
        if ("auto_scan_changed".equals(arg)) {
            StorageProvider.getStorage("user_config").putBoolean2("document_scan_auto_mode", scanDataManager.isAutoScan());
        }
    }

    /**
     * Supplies the scan library's texts by mapping each ResType to a string resource id. A type
     * with no case returns 0.
     */
    static class ScanStrings implements ResReplacement {
        final ScanUploadActivity activity;

        ScanStrings(ScanUploadActivity activity) {
            this.activity = activity;
        }

        @Override
        public int resolveStringRes(ResType type) {
            switch (type) {
                case string_cancel:
                    return R.string.cancel;
                case string_identifying:
                    return R.string.identifying;
                case string_scanning:
                    return R.string.scanning;
                case string_max_page_tip:
                    return R.string.max_page_tip;
                case string_crop:
                    return R.string.crop;
                case string_optimize:
                    return R.string.optimize;
                case string_restore:
                    return R.string.restore;
                case string_rotate:
                    return R.string.rotate;
                case string_delete:
                    return R.string.delete;
                case string_complete:
                    return R.string.complete;
                case string_edit_over:
                    return R.string.edit_over;
                case string_generating:
                    return R.string.generating;
                case string_pdf_name:
                    return R.string.pdf_name;
                case string_auto_scan:
                    return R.string.auto_scan;
                case string_mode_auto:
                    return R.string.current_mode_is_auto;
                case string_mode_manual:
                    return R.string.current_mode_is_manual;
            }
            return 0;
        }
    }

    static class ShowUploadTarget implements Runnable {
        final ScanUploadActivity activity;
        /**
         * A raw list holding the single scanned file, handed unchanged to buildUploadArgs.
         */
        final ArrayList list;

        ShowUploadTarget(ScanUploadActivity activity, ArrayList arrayList) {
            this.activity = activity;
            this.list = arrayList;
        }

        @Override
        public void run() {
            // Marks the upload as external_single, and CAN_BACK is set to true for the fragment.
            Bundle args = FileUploadPresenter.buildUploadArgs(list, UploadType.external_single);
            args.putBoolean("CAN_BACK", true);
            Fragment fragment = new SelectAndUploadFragment();
            fragment.setArguments(args);
            // Replaces the scan UI and adds the change to the back stack, so back returns to
            // scanning; the four animations are enter, exit, pop-enter and pop-exit.
            activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out).replace(activity.containerId, fragment).addToBackStack(null).commit();
        }
    }
}
