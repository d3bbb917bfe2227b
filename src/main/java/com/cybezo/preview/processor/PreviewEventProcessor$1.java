package com.cybezo.preview.processor;

import android.support.v4.app.FragmentManager;

import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.model.item.FileItem;
import com.cybezo.xmut.R;

/**
 * Posted to the UI thread by checkNewVersion, so the dialog is only built there.
 */
class PreviewEventProcessor$1 implements Runnable {
    final PreviewEventProcessor processor;
    final NewVersionFoundListener listener;
    final FileItem item;
    final FragmentManager manager;

    PreviewEventProcessor$1(PreviewEventProcessor previewEventProcessor, NewVersionFoundListener newVersionFoundListener, FileItem fileItem, FragmentManager fragmentManager) {
        this.processor = previewEventProcessor;
        this.listener = newVersionFoundListener;
        this.item = fileItem;
        this.manager = fragmentManager;
    }

    @Override
    public void run() {
        // Shows the dialog under the new_version_found tag. The button choice goes to
        // PreviewEventProcessor$1$1.
        SimpleDialogBuilder.builder().setMessage(this.processor.getString(R.string.preview_has_newversion_confirm_update)).setPositiveText(this.processor.getString(R.string.update)).setNegativeText(this.processor.getString(R.string.update_temporarily_not_update)).setOnClickListener(new PreviewEventProcessor$1$1(this)).build().show(this.manager, "new_version_found");
    }
}
