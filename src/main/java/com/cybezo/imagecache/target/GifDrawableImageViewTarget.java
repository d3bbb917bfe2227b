package com.cybezo.imagecache.target;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Shows a GIF in an ImageView, played the given number of times; the default loops forever.
 */
public class GifDrawableImageViewTarget extends ImageViewTarget<GifDrawable> {
    private final int loopCount;

    public GifDrawableImageViewTarget(ImageView view) {
        this(view, GifDrawable.LOOP_FOREVER);
    }

    public GifDrawableImageViewTarget(ImageView view, int loopCount) {
        super(view);
        this.loopCount = loopCount;
    }

    @Override
    protected void setResource(GifDrawable resource) {
        if (resource != null) {
            resource.setLoopCount(loopCount);
        }
        view.setImageDrawable(resource);
    }
}
