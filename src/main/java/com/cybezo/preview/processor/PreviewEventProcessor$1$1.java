package com.cybezo.preview.processor;

import android.content.DialogInterface;

import com.cybezo.coredata.OfflineItemService;
import com.cybezo.model.transfer.OfflineItem;

/**
 * Handles the new version dialog buttons. Every button also dismisses the dialog.
 */
class PreviewEventProcessor$1$1 implements DialogInterface.OnClickListener {
    final PreviewEventProcessor$1 parent;

    PreviewEventProcessor$1$1(PreviewEventProcessor$1 previewEventProcessor$1) {
        this.parent = previewEventProcessor$1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 is the positive update button. -2 is the negative not now button.
        if (which == -1) {
            this.parent.listener.onUpdateConfirmed();
        } else if (which == -2) {
            OfflineItem lastItem = OfflineItemService.getInstance().findByFileId(this.parent.item.id);
            // Saving the ignore flag makes isNewVersionAvailable return false for this file until
            // the flag changes. The write is skipped if the flag is already set.
            if (lastItem != null && !lastItem.isIgnoreNewVersion()) {
                lastItem.setIgnoreNewVersion(true);
                OfflineItemService.getInstance().update(lastItem);
            }
        }
        dialog.dismiss();
    }
}
