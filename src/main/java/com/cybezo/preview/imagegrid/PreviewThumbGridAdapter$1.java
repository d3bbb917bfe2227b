package com.cybezo.preview.imagegrid;

import android.view.View;

import com.cybezo.baseutils.imagecache.IImageLoadListener;

/**
 * A thumbnail's load: the cell keeps the picture it got, or the loading picture as its error
 * picture.
 */
class PreviewThumbGridAdapter$1 implements IImageLoadListener {
    final PreviewThumbGridAdapter adapter;

    PreviewThumbGridAdapter$1(PreviewThumbGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoadSuccess(String key, View view, String filePath) {
    }

    @Override
    public void onLoadFail(String key, View view, String reason) {
    }
}
