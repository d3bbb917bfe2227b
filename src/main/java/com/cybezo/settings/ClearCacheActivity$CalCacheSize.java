package com.cybezo.settings;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.utils.Utils;
import com.cybezo.xmut.R;

import java.io.File;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Adds up the size of the cache folder in the background into the activity's cacheSize, then
 * shows it on the main thread.
 */
class ClearCacheActivity$CalCacheSize extends BaseProcessable<Object> {
    final ClearCacheActivity activity;

    ClearCacheActivity$CalCacheSize(ClearCacheActivity activity) {
        this.activity = activity;
    }

    /**
     * The bytes of all files under the folder.
     */
    static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    @Override
    protected Object process(ProcessParam param) {
        this.activity.cacheSize = sizeOf(new File(CybezoFileCache.getCacheDirPath()));
        this.activity.runOnUiThread(new ShowCacheSize(this));
        return null;
    }

    /**
     * Writes the computed cacheSize into the label, and skips it if the view is null.
     */
    static class ShowCacheSize implements Runnable {
        final ClearCacheActivity$CalCacheSize calcTask;

        ShowCacheSize(ClearCacheActivity$CalCacheSize calcTask) {
            this.calcTask = calcTask;
        }

        @Override
        public void run() {
            if (this.calcTask.activity.cacheSizeView != null)
                this.calcTask.activity.cacheSizeView.setText(Utils.formatFileSize(this.calcTask.activity.cacheSize, this.calcTask.activity.getString(R.string.no_limited)));
        }
    }
}
