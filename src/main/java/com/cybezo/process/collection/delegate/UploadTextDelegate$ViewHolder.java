/*
 * Holds the caption and divider views of the upload-record row; ViewBinder fills them at
 * construction, and nothing in this holder reads or changes them afterwards.
 */
package com.cybezo.process.collection.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

public class UploadTextDelegate$ViewHolder extends RecyclerView.ViewHolder {
    @ViewBind(R.id.tv_upload_record)
    private TextView tvUploadRecord;
    @ViewBind(R.id.divider_upload_record)
    private View dividerUpload;

    public UploadTextDelegate$ViewHolder(View itemView) {
        super(itemView);
        ViewBinder.bind(this, itemView);

    }
}
