package com.cybezo.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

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

    /**
     * Loads the image at the uri into the view with the options, in the options' scale type if
     * they name one.
     */
    public void displayImage(Context context, ImageView view, String uri, DisplayImageOptions options) {
        if (options.getScaleType() != null) {
            view.setScaleType(options.getScaleType());
        }
        Glide.with(context).load(uri).apply(createRequestOptions(context, options)).into(view);
    }
}
