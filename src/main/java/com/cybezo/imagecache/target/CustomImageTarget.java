/*
 * Adapts Glide's ImageViewTarget so that each load lifecycle event is reported, with the URL and
 * view, to an optional ImageLoadingListener. It also keeps the display options for later
 * retrieval. The class is abstract, so only subclasses are instantiated.
 */
package com.cybezo.imagecache.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.cybezo.imagecache.DisplayImageOptions;
import com.cybezo.imagecache.listener.ImageLoadingListener;

public abstract class CustomImageTarget<Z> extends ImageViewTarget<Z> {
    private ImageLoadingListener<Z> listener;
    private String imageUrl;
    private DisplayImageOptions options;

    /**
     * With no listener, each callback below only runs the ImageViewTarget behaviour.
     */
    public CustomImageTarget(ImageView view, String imageUrl, DisplayImageOptions options) {
        this(view, imageUrl, options, null);
    }

    public CustomImageTarget(ImageView view, String imageUrl, DisplayImageOptions options, ImageLoadingListener<Z> listener) {
        super(view);
        this.imageUrl = imageUrl;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        if (listener != null)
            listener.onLoadingStarted(getImageUrl(), getView());
    }

    /**
     * Glide calls this with the loaded resource. This implementation hands it only to the listener
     * and never sets it on the ImageView, so the view keeps what onLoadStarted showed unless a
     * subclass or the listener displays the resource.
     */
    @Override
    protected void setResource(Z resource) {
        if (listener != null)
            listener.onLoadingComplete(getImageUrl(), getView(), resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (listener != null)
            listener.onLoadingFailed(imageUrl, view, null);
    }

    /**
     * A cleared load is reported as onLoadingComplete with a null resource, not as a failure, so
     * listeners must accept null there.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
        if (listener != null)
            listener.onLoadingComplete(getImageUrl(), getView(), null);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    public ImageLoadingListener getListener() {
        return listener;
    }
}
