package com.cybezo.settings;

import com.cybezo.utils.Utils;
import com.cybezo.xmut.R;

/**
 * Writes the computed cacheSize into the label, and skips it if the view is null.
 */
class ClearCacheActivity$CalCacheSize$1 implements Runnable {
    final ClearCacheActivity$CalCacheSize calcTask;

    ClearCacheActivity$CalCacheSize$1(ClearCacheActivity$CalCacheSize calcTask) {
        this.calcTask = calcTask;
    }

    @Override
    public void run() {
        if (this.calcTask.activity.cacheSizeView != null)
            this.calcTask.activity.cacheSizeView.setText(Utils.formatFileSize(this.calcTask.activity.cacheSize, this.calcTask.activity.getString(R.string.no_limited)));
    }
}
