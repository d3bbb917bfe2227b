package com.cybezo.baseutils.imagecache;

import android.view.View;

/**
 * The outcome of loading a picture into a view.
 */
public interface IImageLoadListener {
    void onLoadSuccess(String key, View view, String filePath);

    void onLoadFail(String key, View view, String reason);
}
