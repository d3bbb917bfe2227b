package com.cybezo.preview.exportfile;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import com.cybezo.dialog.ProgressHolder;
import com.cybezo.dialog.base.BaseDialog;
import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.DialogContent;
import com.cybezo.dialog.base.IDialogContentHolder;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;

/**
 * Downloads the intent's FileItem, or opens an existing local copy, with progress and warning
 * dialogs. The "result" extra tells the caller whether a download was saved.
 */
public class FileDownloadActivity extends BaseActivity {
    FileItem fileItem = null;
    String downloadUrl;
    ProgressHolder progressHolder;
    /**
     * Watches connectivity only while resumed. It is registered in onResume and unregistered in
     * onPause.
     */
    private BroadcastReceiver connectivityReceiver = new FileDownloadActivity$1(this);
    /**
     * Posted after connectivity loss to stop a running download.
     */
    Runnable retryRunnable = new FileDownloadActivity$2(this);

    final DialogBuilder buildAlertDialog(String title, String positiveTxt, String negativeTxt, DialogBuilder.ALERT_TYPE type, String content, DialogInterface.OnClickListener listener) {
        return DialogBuilder.builder().setTitle(title)
                .setPositiveText(positiveTxt)
                .setNegativeText(negativeTxt)
                .setAlertType(type)
                .setOnClickListener(listener)
                .setContent(new DialogContent.TextTips(this).setText(content))
                .setOnDismissListener(new BaseDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // nothing to do when the dialog goes away
                    }
                })
                .build();
    }

    /**
     * The positive button starts the download. handleIntent also calls it directly when no warning
     * is needed.
     */
    private DialogInterface.OnClickListener confirmListener = new FileDownloadActivity$6(this);

    // Accessors for the private helpers used by the separate callback classes
    static void access$2700(FileDownloadActivity activity, Exception e) {
        activity.showDownloadError(e);
    }

    static void access$2800(FileDownloadActivity activity, String filePath) {
        activity.openDownloadedFile(filePath);
    }

    static void access$2900(FileDownloadActivity activity, boolean isAttachedToWindow) {
        activity.startDownload(isAttachedToWindow);
    }

    /**
     * Nothing is shown once the screen is inactive or finishing. The message order is: the server
     * refusing the file format, then a FileNotFoundException whose message contains "(file name
     * too long)" (any case), then a generic retry message.
     */
    private void showDownloadError(Exception e) {
        if (!isActive()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        if (e != null && e instanceof NetworkException && NetworkException.NetExcep.special_file_format_download_not_allowed.equals(((NetworkException) e).getExceptionType())) {
            sb.append(getString(R.string.exception_special_file_format_download_not_allowed));
        } else {
            if (e instanceof FileNotFoundException && e.getMessage() != null && e.getMessage().toLowerCase().contains("(file name too long)")) {
                sb.append(getString(R.string.name_too_long_rename_and_try));
            } else {
                sb.append(getString(R.string.download_fail_and_retry));
            }

        }
        // The dialog goes through runOnUiThread, so this can be called from any thread.
        runOnUiThread(new FileDownloadActivity$10(this, sb));
    }

    private void openDownloadedFile(String filePath) {
        if (!isActive()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new FileDownloadActivity$12(this, filePath));
    }

    /**
     * handleIntent runs on every resume. An existing "download_dialog" is reused instead of
     * stacking a second progress dialog. For example, a download dir "/d" and save name "n" give
     * the save path "/d/n".
     */
    private void startDownload(boolean isAttachedToWindow) {
        final String path = CybezoFileCache.getDownloadDir();
        final String saveName = FileDownloadManager.generateUniqueFileName(fileItem.name, fileItem.id);
        final String savePath = String.format("%s/%s", path, saveName);
        BaseDialog dialog = DialogBuilder.find(getSupportFragmentManager(), "download_dialog");
        if (dialog == null) {
            progressHolder = new ProgressHolder(getContext());
            dialog = DialogBuilder.builder().setNegativeText(getString(R.string.cancel)).setTitle(getString(R.string.downloadto)).setMessage(path)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setContent(progressHolder).build()
                    .show(getSupportFragmentManager(), "download_dialog");
        } else {
            IDialogContentHolder contentHolder = dialog.getContentHolder();
            // If the reused dialog holds a different content holder, progressHolder stays as it
            // was.
            if (contentHolder != null && contentHolder instanceof ProgressHolder) {
                progressHolder = (ProgressHolder) contentHolder;
            }
        }
        // The cancel listener is set again each time, including on a reused dialog.
        dialog.setOnClickListener(new FileDownloadActivity$7(this));
        Runnable task = new FileDownloadActivity$8(this, saveName, savePath);
        // The confirm path passes false, which delays the start by 200 ms. The already-downloading
        // path starts at once.
        if (isAttachedToWindow) {
            task.run();
        } else {
            new Handler().postDelayed(task, 200);
        }

    }

    boolean downloaded;

    final void finishDownloadUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 不可回退
    }

    /**
     * Closes every dialog tag this screen uses, so the next dialog is shown alone. Does nothing
     * once the screen is inactive or finishing.
     */
    final void dismissDialogs() {
        if (!isActive()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        DialogBuilder.dismissDialog(getSupportFragmentManager(), "offline_wifi-tips1");
        DialogBuilder.dismissDialog(getSupportFragmentManager(), "offline_wifi-tips2");
        DialogBuilder.dismissDialog(getSupportFragmentManager(), "download_dialog");
        DialogBuilder.dismissDialog(getSupportFragmentManager(), "no_enough_rom-tips");
        DialogBuilder.dismissDialog(getSupportFragmentManager(), "downloadFailed-tips");
        DialogBuilder.dismissDialog(getSupportFragmentManager(), "download_dialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen recreated from saved state closes instead of resuming. finish() still sets the
        // result.
        if (savedInstanceState != null) {
            finish();
        }
    }

    /**
     * Checks run in this order. A running download for this file and URL is reattached. Next, a
     * saved record whose file still exists is opened. Then a cached copy under "<id>_<versionKey>"
     * is opened. Otherwise network, space and Wi-Fi checks run.
     */
    final void handleIntent() {
        Serializable itemInfo = getIntent().getSerializableExtra("ItemInfo");
        downloadUrl = getIntent().getStringExtra("download_url");
        if (itemInfo != null && itemInfo instanceof FileItem) {
            this.fileItem = (FileItem) itemInfo;
            if (FileDownloadManager.getInstance().isDownloading(fileItem, downloadUrl)) {
                startDownload(true);
            } else {
                String save_name = "";
                boolean needDownload = true;
                Record record = FileDownloadManager.getInstance().queryRecord(fileItem, downloadUrl);
                if (record != null) {
                    String path = FileDownloadManager.getCacheFilePath(record.save_name);
                    File f2 = new File(path);
                    if (f2.exists()) {
                        needDownload = false;
                        save_name = record.save_name;
                    } else {
                        // A record whose file is gone is dropped, so the file is downloaded again.
                        FileDownloadManager.getInstance().deleteRecord(fileItem, downloadUrl);
                    }
                }
                if (needDownload) {
                    // For example, id 42 and version key "k" give the cache key "42_k".
                    String key = fileItem.id + "_" + fileItem.getFile_version_key();
                    String name = CybezoFileCache.getCachedFileName(key);
                    if (name != null && !name.equals("")) {
                        String path = FileDownloadManager.getCacheFilePath(name);
                        File f2 = new File(path);
                        if (f2.exists()) {
                            needDownload = false;
                            save_name = name;
                        }
                    }
                }
                if (needDownload) {
                    if (!SystemHelper.isNetworkAvailable(this)) {
                        dismissDialogs();
                        buildAlertDialog(getString(R.string.tips), getString(R.string.ok), null, DialogBuilder.ALERT_TYPE.ERROR, getString(R.string.no_network_available_to_download), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                finish();
                            }

                        }).show(getSupportFragmentManager(), "no_enough_rom-tips");
                        return;
                    }
                    // A size of 0 stays 0, so it always passes the free-space and traffic checks.
                    long fileSize = 0;
                    if (fileItem.size != 0) {
                        fileSize = fileItem.size;
                    }
                    // Checks in order: free space, then the Wi-Fi-only restriction, then the
                    // mobile-data warning. If none applies, the download starts.
                    if (fileSize > SystemHelper.getAvailableSpace()) {
                        dismissDialogs();
                        buildAlertDialog(getString(R.string.tips), getString(R.string.ok), null, DialogBuilder.ALERT_TYPE.ERROR,
                                getString(R.string.no_more_frees_pace_to_download), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        finish();
                                    }
                                }).show(getSupportFragmentManager(), "no_enough_rom-tips");
                    } else if (SystemHelper.isWifiOnlyRestricted(this, fileSize)) {
                        dismissDialogs();
                        buildAlertDialog(getString(R.string.tips), getString(R.string.still_continue), getString(R.string.cancel),
                                DialogBuilder.ALERT_TYPE.INFO, getString(R.string.download_only_wifi), confirmListener).show(getSupportFragmentManager(), "offline_wifi-tips1");
                    } else if (!SystemHelper.isWifiConnected(this) && fileSize > (1 << 20) * 10) {
                        dismissDialogs();
                        buildAlertDialog(getString(R.string.tips), getString(R.string.still_continue), getString(R.string.cancel),
                                DialogBuilder.ALERT_TYPE.INFO, getString(R.string.tips_download_network_cost_mobile_traffic), confirmListener).
                                show(getSupportFragmentManager(), "offline_wifi-tips2");
                    } else {
                        // Behaves as if the positive button were pressed, so the start is posted
                        // after 200 ms.
                        confirmListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    }
                } else {
                    openDownloadedFile(FileDownloadManager.getCacheFilePath(save_name));
                }
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
        // handleIntent runs 100 ms after each resume.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                handleIntent();
            }
        }, 100);
    }

    @Override
    public String getPageName() {
        return FileDownloadActivity.class.getSimpleName();
    }

    @Override
    public void finish() {
        // The result code is always RESULT_OK. The "result" extra carries whether a file was
        // saved.
        Intent result = new Intent();
        result.putExtra("result", downloaded);
        setResult(RESULT_OK, result);
        super.finish();
    }


}
