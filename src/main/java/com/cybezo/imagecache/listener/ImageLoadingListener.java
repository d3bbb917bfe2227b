package com.cybezo.imagecache.listener;

import android.view.View;

/**
 * The stages of loading one image into a view: started, done (with the result, or null when the
 * load was cleared), failed (with the reason, when known) and cancelled.
 */
public interface ImageLoadingListener<Z> {
    void onLoadingStarted(String url, View view);

    void onLoadingComplete(String url, View view, Z resource);

    void onLoadingFailed(String url, View view, Exception failureReason);

    void onLoadingCancelled(String url, View view);
}
