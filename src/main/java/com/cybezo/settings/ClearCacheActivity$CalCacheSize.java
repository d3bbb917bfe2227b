package com.cybezo.settings;

import com.cybezo.filecache.CybezoFileCache;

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
        this.activity.runOnUiThread(new ClearCacheActivity$CalCacheSize$1(this));
        return null;
    }
}
