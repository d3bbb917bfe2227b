package com.cybezo.settings;

import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.utils.Utils;
import com.cybezo.xmut.R;

/**
 * Runs after clearing finishes. It shows a toast, then writes the activity's cacheSize field into
 * the label.
 */
class ClearCacheActivity$1$1$1 implements Runnable {
    final ClearCacheActivity$1$1 parent;

    ClearCacheActivity$1$1$1(ClearCacheActivity$1$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        MessageToast.show(this.parent.listener.activity, this.parent.listener.activity.getString(R.string.cache_clear_finish));
        // Skips the label if the view is null.
        if (this.parent.listener.activity.cacheSizeView != null)
            this.parent.listener.activity.cacheSizeView.setText(Utils.formatFileSize(this.parent.listener.activity.cacheSize, this.parent.listener.activity.getString(R.string.no_limited)));
    }
}
