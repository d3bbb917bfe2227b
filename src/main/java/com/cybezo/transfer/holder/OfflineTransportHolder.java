package com.cybezo.transfer.holder;

import android.content.Context;
import android.view.View;

import com.cybezo.model.transfer.PreviewRecord;

/**
 * Row of a download (offline copy) in the transfer list.
 */
public class OfflineTransportHolder extends TransportHolder {
    public OfflineTransportHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public void bindData(PreviewRecord record) {
        bind(record.getFileItem().getName(), record);
    }
}
