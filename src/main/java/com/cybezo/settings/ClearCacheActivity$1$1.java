package com.cybezo.settings;

import com.cybezo.filecache.CybezoFileCache;

import java.io.File;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Deletes everything under the cache folder, measures what is left into the activity's
 * cacheSize, then tells the user on the main thread.
 */
class ClearCacheActivity$1$1 extends BaseProcessable<Object> {
    final ClearCacheActivity$1 listener;

    ClearCacheActivity$1$1(ClearCacheActivity$1 listener) {
        this.listener = listener;
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    @Override
    protected Object process(ProcessParam param) {
        File cacheDir = new File(CybezoFileCache.getCacheDirPath());
        deleteContents(cacheDir);
        this.listener.activity.cacheSize = ClearCacheActivity$CalCacheSize.sizeOf(cacheDir);
        this.listener.activity.runOnUiThread(new ClearCacheActivity$1$1$1(this));
        return null;
    }
}
