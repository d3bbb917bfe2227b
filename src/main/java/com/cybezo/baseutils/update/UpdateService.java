/*
 * Started with a serialized UpdateResponse, the service shows a progress notification, downloads
 * the APK on a worker thread and reports the outcome as notifications. The download listener never
 * touches notifications itself; it posts codes to the handler (1003 progress, 1001 verified
 * success, 1002 failure). The handler then rewrites the single notification id 100000 on the
 * thread that created the service. The progress builder is created in onStartCommand and reused by
 * code 1003, so progress messages depend on a start having run first. The success and failure
 * codes, and any unknown code, end the service through AppStateManager.
 */
package com.cybezo.baseutils.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.cybezo.getui.NotificationSender;
import com.cybezo.model.UpdateResponse;
import com.cybezo.network.helper.transfer.DownloadFileTool;
import com.cybezo.router.RouterActivity;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;
import com.network.fransfer.base.StateChangeListener;
import com.network.fransfer.download.Downloader;

import java.io.File;

/**
 * 自动更新更新服务类
 */
public class UpdateService extends Service {
    public static final String TAG = UpdateService.class.getSimpleName();

    /**
     * Set from the start intent and read by the handler and the download listener; the apk path
     * used for saving, MD5 checking and deleting is derived from it.
     */
    UpdateResponse updateResponse;
    /**
     * Last percentage sent as a progress message; it starts at 0 and is only raised inside
     * onProgress, which uses it to throttle updates.
     */
    int progress;
    /**
     * Built in onStartCommand and reused by message 1003, so each progress update keeps the same
     * icon, channel and content intent.
     */
    NotificationCompat.Builder notificationBuilder;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler fetches the manager again when this field is null, so a message handled
        // after destruction still has one.
        notificationManager = null;
    }
    NotificationManager notificationManager = null;//消息通知管理
    String apkFileName=null;
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        updateResponse = (UpdateResponse) intent.getSerializableExtra("updateResponse");
        // Used as the title of the success and failure notifications: the app name, "-",
        // new_version and ".apk".
        apkFileName = getText(R.string.app_name) + "-" + updateResponse.new_version + ".apk";

        // Without a URL, no notification is shown and no download is started.
        if (updateResponse.apk_url != null) {
            Intent intent1 = new Intent();
            // The progress notification carries an empty Intent with request code 0.
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent1, 0);
            notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            // Clearing id 100000 first drops any earlier notification under that id, such as a
            // failure from a previous attempt, before the progress one is posted.
            NotificationSender.cancelNotification(this, 100000);
            // Starts as a determinate bar at 0 of 100; only-alert-once keeps later reposts of this
            // builder from replaying the sound.
            notificationBuilder = new NotificationCompat.Builder(this, "channel.app")
                    .setLargeIcon(bitmap)
                    .setContentTitle(String.format(getString(R.string.update_going), getText(R.string.app_name)))
                    .setContentText(getString(R.string.update_download_progress, 0))
                    .setProgress(100, 0, false)
                    .setDefaults(Notification.DEFAULT_SOUND)    //设置声音
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(false)
                    .setContentIntent(pi);
            NotificationSender.sendNotification(this, 100000, null, "channel.app", notificationBuilder);
            // The download is started off the main thread; exceptions thrown synchronously while
            // building or starting it reach the catch below.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        downloadApk(updateResponse.apk_url);
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The code 1002 deletes the partial file, shows the failure notification
                        // and finishes the service.
                        handler.sendMessage(handler.obtainMessage(1002));    //发出下载失败通知
                    }
                }
            }).start();
        }
        // START_NOT_STICKY means the system does not recreate the service after it is killed
        // unless a new start intent arrives.
        return START_NOT_STICKY;
    }

    //发出消息通知（下载完毕，点击安装）
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Fetched again because onDestroy clears the field.
            if (notificationManager == null)
                notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            switch (msg.what) {
                case 1001:
                    // Tapping the result opens RouterActivity with the update under "apk_update";
                    // NEW_TASK is required to start an activity from a service, and CLEAR_TOP
                    // removes activities above an existing RouterActivity.
                    Intent intent = new Intent(UpdateService.this, RouterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("apk_update", updateResponse);
                    PendingIntent pi = PendingIntent.getActivity(UpdateService.this, 100, intent, 0);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                    // The same id replaces the progress notification; the new one is on
                    // "channel.message", is dismissed when tapped, and may alert again.
                    NotificationSender.cancelNotification(UpdateService.this, 100000);
                    NotificationSender.sendNotification(UpdateService.this, 100000, null, "channel.message", new NotificationCompat.Builder(UpdateService.this, "channel.message")
                            .setDefaults(NotificationCompat.DEFAULT_SOUND)
                            .setLargeIcon(bitmap)
                            .setChannelId("channel.message")
                            .setContentIntent(pi)
                            .setContentTitle(apkFileName)
                            .setContentText(getString(R.string.update_download_success_click_install))
                            .setOnlyAlertOnce(false)
                            .setAutoCancel(true));
                    AppStateManager.finishService(getApplicationContext(), TAG);
                    break;
                case 1002:
                    String apkPath = UpdateManager.getApkPath(UpdateService.this, updateResponse);
                    SystemHelper.deleteFile(apkPath);
                    Intent intentUpdate = new Intent(UpdateService.this, UpdateFaultNotificationClickReceiver.class);
                    intentUpdate.putExtra("updateResponse", updateResponse);
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                    // request code 10, so the receiver gets this attempt's updateResponse.
                    PendingIntent intentOpen = PendingIntent.getBroadcast(UpdateService.this, 10, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationSender.cancelNotification(UpdateService.this, 100000);
                    NotificationSender.sendNotification(UpdateService.this, 100000, null, "channel.message", new NotificationCompat.Builder(UpdateService.this, "channel.message")
                            .setContentTitle(apkFileName)
                            .setChannelId("channel.message")
                            .setContentText(getString(R.string.update_download_failed))
                            .setContentIntent(intentOpen)
                            .setOnlyAlertOnce(false)
                            .setAutoCancel(true));
                    AppStateManager.finishService(getApplicationContext(), TAG);
                    break;
                case 1003:
                    // msg.obj carries the boxed Integer percentage sent by onProgress.
                    int progress = (int) msg.obj;
                    notificationBuilder.setContentTitle(getString(R.string.update_going, getText(R.string.app_name)))
                            .setContentText(getString(R.string.update_download_progress, progress) + "%")
                            .setProgress(100, (int) msg.obj, false)
                            .setAutoCancel(false)
                            .setDefaults(Notification.DEFAULT_LIGHTS)
                            .setOnlyAlertOnce(true)
                            .setOngoing(true);
                    // Reposting the same id with the same builder updates the existing
                    // notification in place.
                    NotificationSender.sendNotification(UpdateService.this, 100000, null, "channel.app", notificationBuilder);
                    break;
                default:
                    // Any other code ends the service without changing the notification.
                    AppStateManager.finishService(getApplicationContext(), TAG);
                    break;
            }
        }
    };

    //下载apk
    @SuppressLint("WorldReadableFiles")
    public void downloadApk(String url) {
        // One path is used for saving, MD5 checking and deleting; saveTo takes its directory and
        // file name separately.
        File apk = new File(UpdateManager.getApkPath(this, updateResponse));
        new Downloader.Builder().url(url)
                .saveTo(apk.getParent(), apk.getName())
                .fileTool(new DownloadFileTool())
                .listener(new StateChangeListener() {

                    @Override
                    public void onStarted(int taskId) {
                    }

                    @Override
                    public void onProgress(int taskId, long total, long finished) {
                        // Multiplying before dividing keeps integer precision, and the long
                        // arithmetic holds 100*finished for large files: finished 5 MB of total 20
                        // MB gives 100*5/20 = 25.
                        int p = (int) (100 * finished / total);
                        // A message is sent only after a rise of 2 or more points: from 0, p=1 is
                        // skipped, p=2 is sent and stored, p=3 is skipped and p=4 is sent.
                        if (p - progress > 1) {
                            handler.sendMessage(handler.obtainMessage(1003, p));
                            progress = p;
                        }
                    }

                    @Override
                    public void onFailure(int taskId, Exception e) {
                        handler.sendEmptyMessage(1002);    //发出下载失败通知
                    }

                    @Override
                    public void onSuccess(int taskId, String uri) {
                        // Success is reported only when the saved file's MD5 matches new_md5; a
                        // mismatch is reported as a failure.
                        if (SystemHelper.checkFileMd5(UpdateManager.getApkPath(UpdateService.this, updateResponse), updateResponse != null ? updateResponse.new_md5 : null)) {
                            handler.sendEmptyMessage(1001);    //发出下载完成安装消息提醒
                        } else {
                            handler.sendEmptyMessage(1002);    //发出下载失败通知
                        }
                    }
                })
                .start();
    }
}
