package com.cybezo.preview.exportfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybezo.utils.AppDebug;

/**
 * Reacts only to connectivity broadcasts flagged noConnectivity.
 */
class FileDownloadActivity$1 extends BroadcastReceiver {
    final FileDownloadActivity activity;

    FileDownloadActivity$1(FileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            boolean isBreak = intent.getBooleanExtra("noConnectivity", false);
            AppDebug.debug("dltrace", "--FileDownloadActivity--broadcastReceiver--isBreak：" + isBreak);
            if (isBreak) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
                NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo.State wifiState = wifiInfo == null ? NetworkInfo.State.DISCONNECTED : wifiInfo.getState();
                NetworkInfo.State mobileState = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
                if (wifiState == null || mobileState == null || NetworkInfo.State.CONNECTED == wifiState
                        || NetworkInfo.State.CONNECTED != mobileState) {
                    // Only when both states are known and neither is connected is retryRunnable
                    // posted after 500 ms. A Wi-Fi connection leaves the download running.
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
