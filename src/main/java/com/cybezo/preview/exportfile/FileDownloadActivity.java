/*
 * Downloads a file through the FileDownloadManager singleton and then opens it in another app. The
 * FileItem comes from the "ItemInfo" extra and the URL from "download_url". On each resume the
 * activity registers a connectivity receiver and, 100 ms later, runs handleIntent. That either
 * reattaches to a running download, opens a saved copy found through a record or the file cache,
 * or checks network, free space and Wi-Fi rules before startDownload. Static nested classes hold
 * the activity and carry manager callbacks back to it: progress goes to progressHolder, failures
 * to an error dialog, and success saves a Record and opens the file. Dialogs are found and
 * dismissed by string tags, and exits go through finish(), which returns the downloaded flag.
 */
package com.cybezo.preview.exportfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.cybezo.decoder.utils.FileTypeCheck;
import com.cybezo.dialog.ProgressHolder;
import com.cybezo.dialog.base.BaseDialog;
import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.DialogContent;
import com.cybezo.dialog.base.IDialogContentHolder;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;

public class FileDownloadActivity extends BaseActivity {
    FileItem fileItem = null;
    String downloadUrl;
    /**
     * Set by startDownload, either newly created or taken from a reused dialog; ShowProgress
     * writes progress into it.
     */
    ProgressHolder progressHolder;
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    /**
     * Posted by ConnectivityReceiver 500 ms after connectivity drops.
     */
    Runnable retryRunnable = new CancelOnNetworkLoss(this);

    /**
     * Only builds the dialog; callers show it under their own tag so that dismissDialogs can find
     * it later. The dismiss listener does nothing, so closing the dialog alone does not end the
     * activity.
     */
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
     * Shared by both network-cost prompts and by the direct start path in handleIntent.
     */
    private DialogInterface.OnClickListener confirmListener = new ConfirmDownloadClick(this);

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
     * Picks one of three messages. A NetworkException of type
     * special_file_format_download_not_allowed gets its own text. A FileNotFoundException whose
     * lowercased message contains "(file name too long)" gets the rename advice. Anything else,
     * including a null exception, gets the generic retry text.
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
        // runOnUiThread lets this be reached from whatever thread the manager reports on.
        runOnUiThread(new ShowErrorDialog(this, sb));
    }

    private void openDownloadedFile(String filePath) {
        if (!isActive()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new OpenFileInViewer(this, filePath));
    }

    /**
     * The save name comes from the item's name and id. Example: download dir D and save name S
     * give savePath "D/S".
     */
    private void startDownload(boolean isAttachedToWindow) {
        final String path = CybezoFileCache.getDownloadDir();
        final String saveName = FileDownloadManager.generateUniqueFileName(fileItem.name, fileItem.id);
        final String savePath = String.format("%s/%s", path, saveName);
        // When a "download_dialog" already exists, for example when handleIntent runs again on
        // resume and reattaches, that dialog's ProgressHolder is reused so progress keeps reaching
        // the visible dialog. Otherwise a new non-cancelable progress dialog is shown, with the
        // target directory as its message.
        BaseDialog dialog = DialogBuilder.find(getSupportFragmentManager(), "download_dialog");
        if (dialog == null) {
            progressHolder = new ProgressHolder(getContext());
            dialog = DialogBuilder.builder().setNegativeText(getString(R.string.cancel)).setTitle(getString(R.string.downloadto)).setMessage(path)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setContent(progressHolder).build()
                    .show(getSupportFragmentManager(), "download_dialog");
        } else {
            IDialogContentHolder contentHolder = dialog.getContentHolder();
            if (contentHolder != null && contentHolder instanceof ProgressHolder) {
                progressHolder = (ProgressHolder) contentHolder;
            }
        }
        // The listener is reattached on every call; any button on the progress dialog cancels the
        // download and closes the screen.
        dialog.setOnClickListener(new CancelDownloadClick(this));
        Runnable task = new StartDownloadTask(this, saveName, savePath);
        // Reattaching from handleIntent passes true and starts right away. The confirm path passes
        // false, and the start is posted 200 ms later on a Handler bound to the current thread's
        // looper.
        if (isAttachedToWindow) {
            task.run();
        } else {
            new Handler().postDelayed(task, 200);
        }

    }

    /**
     * Becomes true only in onSuccess after the record is saved; finish() reports it back to the
     * caller.
     */
    boolean downloaded;

    /**
     * Routes finish() to the UI thread, so download callbacks can call it from any thread.
     */
    final void finishDownloadUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Back presses are swallowed, so the screen leaves only through dialog buttons, an error, a
     * cancel or the viewer hand-off.
     */
    @Override
    public void onBackPressed() {
        // 不可回退
    }

    /**
     * Every known dialog tag is cleared before another dialog is shown, so at most one of these is
     * on screen. Nothing is dismissed once the activity is inactive or finishing.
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
        // A recreated instance closes at once instead of running the download flow again.
        if (savedInstanceState != null) {
            finish();
        }
    }

    /**
     * Runs on every resume, so the whole decision is redone after the user returns from another
     * app.
     */
    final void handleIntent() {
        Serializable itemInfo = getIntent().getSerializableExtra("ItemInfo");
        downloadUrl = getIntent().getStringExtra("download_url");
        if (itemInfo != null && itemInfo instanceof FileItem) {
            this.fileItem = (FileItem) itemInfo;
            // An ongoing download for the same item and URL is picked up again rather than started
            // twice.
            if (FileDownloadManager.getInstance().isDownloading(fileItem, downloadUrl)) {
                startDownload(true);
            } else {
                String save_name = "";
                boolean needDownload = true;
                // A stored record counts only if its file is still on disk; a stale record is
                // deleted, and the lookup moves on to the file cache.
                Record record = FileDownloadManager.getInstance().queryRecord(fileItem, downloadUrl);
                if (record != null) {
                    String path = FileDownloadManager.getCacheFilePath(record.save_name);
                    File f2 = new File(path);
                    if (f2.exists()) {
                        needDownload = false;
                        save_name = record.save_name;
                    } else {
                        FileDownloadManager.getInstance().deleteRecord(fileItem, downloadUrl);
                    }
                }
                if (needDownload) {
                    // Fallback lookup by "<id>_<versionKey>", for example id 42 and key k give
                    // "42_k". A null or empty cached name means there is no usable copy.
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
                    // Without any network, the error dialog's OK closes the screen and nothing is
                    // downloaded.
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
                    long fileSize = 0;
                    if (fileItem.size != 0) {
                        fileSize = fileItem.size;
                    }
                    // Checks run in order: free space, then the Wi-Fi-only restriction, then the
                    // mobile-data warning, and otherwise an immediate start. A size of 0 always
                    // passes the space check.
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
                        // With no prompt needed, the confirm listener is called directly with
                        // BUTTON_POSITIVE (-1), which leads to startDownload(false); the null
                        // dialog is never touched on that branch.
                        confirmListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    }
                } else {
                    // An existing local copy skips the download and goes straight to the viewer.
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
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is resumed.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
        // handleIntent runs 100 ms after the resume rather than inside the lifecycle call.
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

    /**
     * Every exit sets RESULT_OK with a "result" extra; it stays false unless a download succeeded
     * in this instance.
     */
    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("result", downloaded);
        setResult(RESULT_OK, result);
        super.finish();
    }


    /**
     * Listens for connectivity changes and reacts only when the broadcast's noConnectivity extra
     * is true.
     */
    static class ConnectivityReceiver extends BroadcastReceiver {
        final FileDownloadActivity activity;

        ConnectivityReceiver(FileDownloadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                boolean isBreak = intent.getBooleanExtra("noConnectivity", false);
                AppDebug.debug("dltrace", "--FileDownloadActivity--broadcastReceiver--isBreak：" + isBreak);
                if (isBreak) {
                    // "connectivity" is the Context.CONNECTIVITY_SERVICE name. A missing
                    // NetworkInfo for Wi-Fi or mobile is treated as DISCONNECTED.
                    ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
                    NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo.State wifiState = wifiInfo == null ? NetworkInfo.State.DISCONNECTED : wifiInfo.getState();
                    NetworkInfo.State mobileState = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
                    // Only one combination leads anywhere: both states are known and neither is
                    // CONNECTED. For example, Wi-Fi DISCONNECTED with mobile DISCONNECTED posts
                    // the check, while any connected network posts nothing.
                    if (wifiState == null || mobileState == null || NetworkInfo.State.CONNECTED == wifiState
                            || NetworkInfo.State.CONNECTED != mobileState) {
                        if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState
                                && NetworkInfo.State.CONNECTED != mobileState) {
                            // neither wifi nor mobile is connected: check the running download shortly
                            this.activity.postDelayed(this.activity.retryRunnable, 500L);
                        } else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {}
                    }
                }
            }
        }
    }

    /**
     * Runs 500 ms after the drop and does nothing once the activity is inactive or finishing.
     * Without a fileItem it just closes the screen.
     */
    static class CancelOnNetworkLoss implements Runnable {
        final FileDownloadActivity activity;

        CancelOnNetworkLoss(FileDownloadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (this.activity.isActive() && !this.activity.isFinishing()) {
                if (this.activity.fileItem == null) {
                    this.activity.finishDownloadUi();
                    return;
                }
                FileDownloadManager manager = FileDownloadManager.getInstance();
                // Only a download still in progress is cancelled. The other dialogs are then
                // cleared and a no-network error is shown, whose OK finishes the activity.
                if (manager.isDownloading(this.activity.fileItem, this.activity.downloadUrl)) {
                    manager.cancelDownload(this.activity.fileItem, this.activity.downloadUrl);
                    this.activity.dismissDialogs();
                    this.activity.buildAlertDialog(this.activity.getString(R.string.tips), this.activity.getString(R.string.ok), null, DialogBuilder.ALERT_TYPE.ERROR, this.activity.getString(R.string.no_network_available_to_download), new CloseOnNoNetwork(this)).show(this.activity.getSupportFragmentManager(), "no_enough_rom-tips");
                }
            }
        }
    }

    /**
     * The no-network dialog after a broken download closes the screen, as the other error dialogs do.
     */
    static class CloseOnNoNetwork implements DialogInterface.OnClickListener {
        final CancelOnNetworkLoss task;

        CloseOnNoNetwork(CancelOnNetworkLoss task) {
            this.task = task;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.task.activity.finish();
        }
    }

    static class ConfirmDownloadClick implements DialogInterface.OnClickListener {
        final FileDownloadActivity activity;

        ConfirmDownloadClick(FileDownloadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // -1 is DialogInterface.BUTTON_POSITIVE, which starts the download with the 200 ms
            // delay. Any other button dismisses the prompt and closes the screen.
            if (i == -1) {
                FileDownloadActivity.access$2900(this.activity, false);
            } else {
                dialogInterface.dismiss();
                this.activity.finish();
            }
        }
    }

    static class CancelDownloadClick implements DialogInterface.OnClickListener {
        final FileDownloadActivity activity;

        CancelDownloadClick(FileDownloadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancels the manager's download for this item and URL before closing, so leaving the
            // screen does not leave it running.
            FileDownloadManager.getInstance().cancelDownload(this.activity.fileItem, this.activity.downloadUrl);
            this.activity.finishDownloadUi();
            dialog.dismiss();
        }
    }

    /**
     * Starts the manager download for this fileItem, save name and URL. Events go to
     * DownloadCallback.
     */
    static class StartDownloadTask implements Runnable {
        final FileDownloadActivity activity;
        final String saveName;
        final String savePath;

        /**
         * str is the bare save name handed to the manager; str2 is the full path built in
         * startDownload.
         */
        StartDownloadTask(FileDownloadActivity activity, String str, String str2) {
            this.activity = activity;
            this.saveName = str;
            this.savePath = str2;
        }

        @Override
        public void run() {
            FileDownloadManager.getInstance().download(this.activity.fileItem, this.saveName, this.activity.downloadUrl, new DownloadCallback(this));
        }
    }

    /**
     * Receives the manager's events for one download. UI work goes through runOnUiThread or
     * through activity helpers that use it.
     */
    static class DownloadCallback implements FileDownloadManager.CallBack {
        final StartDownloadTask task;

        DownloadCallback(StartDownloadTask task) {
            this.task = task;
        }

        @Override
        public void onCancel() {
            this.task.activity.finishDownloadUi();
            this.task.activity.downloaded = false;
        }

        @Override
        public void onProgress(long total, long progress) {
            // The manager reports (total, progress), and ShowProgress takes them in the opposite
            // order as (progress, total).
            this.task.activity.runOnUiThread(new ShowProgress(this, progress, total));
        }

        @Override
        public void onFailure(Exception e) {
            FileDownloadActivity.access$2700(this.task.activity, e);
            this.task.activity.downloaded = false;
        }

        @Override
        public void onSuccess(String filePath) {
            File file = new File(filePath);
            // The record is saved only when the reported file exists. It is keyed by id, version
            // key and URL and keeps only the file name, which handleIntent later resolves with
            // getCacheFilePath.
            if (file.exists()) {
                Record record = new Record();
                record.id = this.task.activity.fileItem.id;
                record.file_version_key = this.task.activity.fileItem.getFile_version_key();
                record.name = this.task.activity.fileItem.name;
                record.save_name = file.getName();
                record.modify_time = file.lastModified();
                record.url = this.task.activity.downloadUrl;
                FileDownloadManager.getInstance().saveRecord(record);
                // The flag is set before opening the file, so the finish() that OpenFileInViewer
                // triggers reports true.
                this.task.activity.downloaded = true;
                FileDownloadActivity.access$2800(this.task.activity, filePath);
            }
        }
    }

    /**
     * Shows the download's progress in the progress dialog.
     */
    static class ShowProgress implements Runnable {
        final DownloadCallback callback;
        final long progress;
        final long total;

        ShowProgress(DownloadCallback callback, long progress, long total) {
            this.callback = callback;
            this.progress = progress;
            this.total = total;
        }

        @Override
        public void run() {
            // progressHolder is null when a reused dialog held other content; updates are then
            // dropped.
            if (this.callback.task.activity.progressHolder != null) {
                this.callback.task.activity.progressHolder.updateProgress(this.progress, this.total);
            }
        }
    }

    static class ShowErrorDialog implements Runnable {
        final FileDownloadActivity activity;
        final StringBuilder sb;

        ShowErrorDialog(FileDownloadActivity activity, StringBuilder stringBuilder) {
            this.activity = activity;
            this.sb = stringBuilder;
        }

        @Override
        public void run() {
            // Other tagged dialogs are cleared first, and the error dialog's OK closes the screen.
            this.activity.dismissDialogs();
            this.activity.buildAlertDialog(this.activity.getString(R.string.tips), this.activity.getString(R.string.ok), null, DialogBuilder.ALERT_TYPE.ERROR, this.sb.toString(), new CloseOnErrorClick(this)).show(this.activity.getSupportFragmentManager(), "downloadFailed-tips");
        }
    }

    /**
     * The download error dialog closes the screen.
     */
    static class CloseOnErrorClick implements DialogInterface.OnClickListener {
        final ShowErrorDialog task;

        CloseOnErrorClick(ShowErrorDialog task) {
            this.task = task;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.task.activity.finish();
        }
    }

    static class OpenFileInViewer implements Runnable {
        final FileDownloadActivity activity;
        final String filePath;

        OpenFileInViewer(FileDownloadActivity activity, String str) {
            this.activity = activity;
            this.filePath = str;
        }

        @Override
        public void run() {
            Uri uri;
            this.activity.dismissDialogs();
            String type = FileTypeCheck.getMimeType(this.filePath);
            File file = new File(this.filePath);
            Intent intent = new Intent("android.intent.action.VIEW");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".fileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                intent.setDataAndType(uri, type);
                this.activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                intent.setDataAndType(uri, "*/*");
                try {
                    this.activity.startActivity(intent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Toast.makeText(this.activity, R.string.no_app_to_open_file, Toast.LENGTH_LONG).show();
                }
            }
            // The screen closes whether or not a viewer was found.
            this.activity.finishDownloadUi();
        }
    }
}
