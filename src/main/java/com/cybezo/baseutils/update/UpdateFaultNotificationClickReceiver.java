/*
 * Restarts the update download from the notification's intent, whose "updateResponse" extra
 * carries the version to fetch.
 */
package com.cybezo.baseutils.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybezo.model.UpdateResponse;

/**
 * A tap on the "download failed" notification downloads the update again.
 */
public class UpdateFaultNotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateResponse updateResponse = (UpdateResponse) intent.getSerializableExtra("updateResponse");
        // An intent without the extra does nothing, so the update service is never started without
        // a version.
        if (updateResponse != null) {
            UpdateManager.startUpdateService(context, updateResponse);
        }
    }
}
