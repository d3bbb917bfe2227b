/*
 * Configures Glide for the app. When ImageCacheManager holds a config, its model loader factory
 * handles GlideUrl loads, and its directory and size back the disk cache. Every request defaults
 * to ARGB_8888 decoding and to caching the original source data on disk. The bitmap pool and
 * memory cache are sized from the per-app memory class, with a smaller share on low-memory
 * devices.
 */
package com.cybezo.imagecache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;

public class CustomGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Without a config, Glide's own GlideUrl loader stays registered.
        ImageCacheManager.Config config = ImageCacheManager.getInstance().getConfig();
        if (null != config)
            registry.replace(GlideUrl.class, InputStream.class, config.modelLoaderFactory);
    }

    /**
     * Every device below KitKat counts as low-memory; from KitKat on, the system's low-RAM flag
     * decides.
     */
    private static boolean isLowMemoryDevice(ActivityManager am) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && am.isLowRamDevice();
    }


    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        Log.d("CustomGlideModule", "初始化GlideModule.applyOptions");
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).diskCacheStrategy(DiskCacheStrategy.DATA));
        ImageCacheManager.Config config = ImageCacheManager.getInstance().getConfig();
        // Without a config, Glide keeps its default disk cache.
        if (null != config)
            builder.setDiskCache(new CustomDiskCacheFactory(context, config.diskCacheDir, (int) config.diskCacheSize));

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the service is unavailable, Glide keeps its own default pool and cache sizes.
        if (activityManager != null) {
            // Example: a memory class of 192 gives 201326592 bytes. Times 0.4 and halved, that is
            // about 40.3 million bytes each for the pool and the cache, or about 30.2 million each
            // with the 0.3 low-memory share.
            float memoryCacheSizeBytes = 1024 * 1024 * activityManager.getMemoryClass();
            final float memoryCacheScreens;
            if (isLowMemoryDevice(activityManager)) {
                memoryCacheScreens = 0.3f;
            } else {
                memoryCacheScreens = 0.4f;
            }
            // the share is split evenly between bitmap pool and memory cache
            int memoryCacheSize = Math.round(memoryCacheSizeBytes * memoryCacheScreens / 2);
            builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));
            builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        }
    }
}
