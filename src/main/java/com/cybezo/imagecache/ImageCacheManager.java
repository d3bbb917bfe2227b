package com.cybezo.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Turns display options into Glide request options.
 */
public class ImageCacheManager {
    public static RequestOptions createRequestOptions(Context context, DisplayImageOptions options) {
        // Glide applies EXIF orientation itself.
        return new RequestOptions()
                .skipMemoryCache(!options.isCacheInMemory())
                .diskCacheStrategy(options.isCacheOnDisk() ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE)
                .format(options.getBitmapConfig() == Bitmap.Config.RGB_565 ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888);
    }
}
