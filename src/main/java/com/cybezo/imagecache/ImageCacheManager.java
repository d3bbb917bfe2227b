package com.cybezo.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;

/**
 * Turns display options into Glide request options, and holds the config CustomGlideModule sets
 * Glide up with.
 */
public class ImageCacheManager {
    /**
     * How Glide loads URLs and where, and how much, it caches on disk.
     */
    public static class Config {
        final ModelLoaderFactory<GlideUrl, InputStream> modelLoaderFactory;
        final String diskCacheDir;
        final long diskCacheSize;

        public Config(ModelLoaderFactory<GlideUrl, InputStream> modelLoaderFactory, String diskCacheDir, long diskCacheSize) {
            this.modelLoaderFactory = modelLoaderFactory;
            this.diskCacheDir = diskCacheDir;
            this.diskCacheSize = diskCacheSize;
        }
    }

    private static final ImageCacheManager INSTANCE = new ImageCacheManager();

    private Config config;

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Must run before Glide is first used: Glide reads the config once, when it starts.
     */
    public void setConfig(Config config) {
        this.config = config;
    }

    public static RequestOptions createRequestOptions(Context context, DisplayImageOptions options) {
        // Glide applies EXIF orientation itself.
        return new RequestOptions()
                .skipMemoryCache(!options.isCacheInMemory())
                .diskCacheStrategy(options.isCacheOnDisk() ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE)
                .format(options.getBitmapConfig() == Bitmap.Config.RGB_565 ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888);
    }
}
