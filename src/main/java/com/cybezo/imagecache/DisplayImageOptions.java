/*
 * Holds the settings for one image load, filled in through Builder. The Builder writes straight
 * into a single DisplayImageOptions object and build returns that same object, not a copy. Setters
 * called on the Builder after build therefore still change the options already handed out.
 */
package com.cybezo.imagecache;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * How an image is loaded and kept: in the memory cache, on disk, in which bitmap format, whether
 * its EXIF orientation is applied and whether the view is cleared before loading.
 */
public class DisplayImageOptions {
    private boolean cacheInMemory;
    private boolean cacheOnDisk;
    /**
     * The bitmap format defaults to ARGB_8888, while both caches, EXIF handling and view reset
     * default to false and the scale type to null.
     */
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private boolean considerExifParams;
    private boolean resetViewBeforeLoading;
    private ImageView.ScaleType scaleType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public boolean isConsiderExifParams() {
        return considerExifParams;
    }

    public boolean isResetViewBeforeLoading() {
        return resetViewBeforeLoading;
    }

    /**
     * Null keeps the view's own scale type.
     */
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public static class Builder {
        /**
         * Created together with the Builder; each setter writes into this object and returns the
         * Builder, so calls can be chained.
         */
        private final DisplayImageOptions options = new DisplayImageOptions();

        public Builder cacheInMemory(boolean cacheInMemory) {
            options.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            options.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            options.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder considerExifParams(boolean considerExifParams) {
            options.considerExifParams = considerExifParams;
            return this;
        }

        public Builder resetViewBeforeLoading(boolean resetViewBeforeLoading) {
            options.resetViewBeforeLoading = resetViewBeforeLoading;
            return this;
        }

        public Builder scaleType(ImageView.ScaleType scaleType) {
            options.scaleType = scaleType;
            return this;
        }

        public DisplayImageOptions build() {
            // Returns the object the setters wrote into, not a copy.
            return options;
        }
    }
}
