/*
 * Reacts to connectivity broadcasts and push intents. register adds one runtime receiver for the
 * connectivity action, and onReceive routes each intent by its action. handleConnectivityChange
 * folds the visible networks into one connected flag and hands it to ToolProcessMessenger. The
 * static registered flag, guarded by the synchronized register, limits registration to one attempt
 * per process.
 */
package com.cybezo.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;

import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;

/**
 * 用来检测网络的状态等信息的接收器
 */
public class ToolsReceiver extends BroadcastReceiver {
    /**
     * Set to true on the first call to register even when the API check skips the actual
     * registration, so later calls never retry.
     */
    private static boolean registered = false;
    private static final String logTag = ToolsReceiver.class.getSimpleName();

    /**
     * 注册当前的Receiver，用来处理网络状态
     */
    public static synchronized void register(Context context) {
        if (registered) {
            AppDebug.debug(logTag, "Receiver已经注册");
        } else {
            registered = true;
            AppDebug.debug(logTag, "Receiver准备注册");
            // The receiver is only registered at runtime on API 24 and up; on lower levels this
            // call registers nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(new ToolsReceiver(), intentFilter);
            }
        }
    }

    /**
     * 处理连接的情况的变化
     */
    private void handleConnectivityChange(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean networkState = false;
        if (connectivityManager != null) {
            // From API 21, every network from getAllNetworks is checked and the flag is true if
            // any one is connected. For example, Wi-Fi down with cellular up gives true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network tempNetwork : networks) {
                    NetworkInfo temp = connectivityManager.getNetworkInfo(tempNetwork);
                    if (temp != null) {
                        networkState = networkState || temp.isConnected();
                    }
                }
                AppDebug.debug(logTag, "--ToolsReceiver--network--connect--state : " + networkState);
            } else {
                // Before API 21, only the Wi-Fi and mobile types are queried, and a null info
                // counts as disconnected.
                NetworkInfo infoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo infoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                boolean wifiConnect = infoWifi != null && infoWifi.isConnected();
                boolean mobileConnect = infoMobile != null && infoMobile.isConnected();
                networkState = wifiConnect || mobileConnect;
                AppDebug.debug(logTag, "--operateNetStateChange--network--connect--2--state : " + networkState);
            }
            // Sent on every connectivity broadcast, even when the state is unchanged; nothing is
            // sent if the ConnectivityManager lookup returns null.
            ToolProcessMessenger.getInstance().sendNetworkState(networkState);

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logs the name of the process this receiver runs in, looked up from the current pid.
        AppDebug.debug(logTag, "我所在的进程在-----" + SystemHelper.getProcessName(context, Process.myPid()));
        if (intent != null) {
            String action = intent.getAction();
            // A null intent is ignored, and an action matching neither the connectivity action nor
            // GexinPush's push action is dropped.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                handleConnectivityChange(context, intent);
            } else if (GexinPush.getPushAction(context).equals(action)) {
                GexinPush.handlePushIntent(context, intent);
            }
        }
    }
}
