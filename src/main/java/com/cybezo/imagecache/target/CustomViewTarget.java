/*
 * Applies the same listener forwarding as CustomImageTarget to any view type. It is a Glide
 * ViewTarget that reports start, ready, failure and clear to an optional ImageLoadingListener with
 * the stored URL, without drawing anything into the view itself.
 */
package com.cybezo.imagecache.target;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cybezo.imagecache.listener.ImageLoadingListener;

public class CustomViewTarget<V extends View, Z> extends ViewTarget<V, Z> {
    String imageUrl;
    private ImageLoadingListener<Z> listener;

    public CustomViewTarget(V view, String imageUrl, ImageLoadingListener<Z> listener) {
        super(view);
        this.imageUrl = imageUrl;
        this.listener = listener;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        if (listener != null)
            listener.onLoadingStarted(imageUrl, getView());
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        if (listener != null)
            listener.onLoadingComplete(imageUrl, getView(), resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (listener != null)
            listener.onLoadingFailed(imageUrl, getView(), null);
    }

    /**
     * A clear is reported through onLoadingComplete with a null resource, so to a listener it
     * looks like a completion without an image.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
        if (listener != null)
            listener.onLoadingComplete(imageUrl, getView(), null);
    }
}
