/*
 * Binds an upload record to the shared transfer row, naming the row by the record's fileName
 * field.
 */
package com.cybezo.transfer.holder;

import android.content.Context;
import android.view.View;

import com.cybezo.model.transfer.UploadRecord;

/**
 * Row of an upload in the transfer list.
 */
public class UploadTransportHolder extends TransportHolder {
    public UploadTransportHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public void bindData(UploadRecord record) {
        bind(record.fileName, record);
    }
}
