package com.cybezo.imagecache;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

/**
 * Glide's disk cache in the given folder, or in Glide's usual folder under the app's cache when
 * none is given.
 */
public class CustomDiskCacheFactory extends DiskLruCacheFactory {

    public CustomDiskCacheFactory(final Context context, final String diskCacheDir, int diskCacheSize) {
        super(new CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                if (!TextUtils.isEmpty(diskCacheDir)) {
                    return new File(diskCacheDir);
                }
                return new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
            }
        }, diskCacheSize);
    }
}
