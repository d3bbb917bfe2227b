package com.cybezo.decoder.common;

import android.net.Uri;

import com.cybezo.network.Header;

import java.util.List;

/**
 * Stand-in for the document renderer engine's preview parameters: where the file to show is (a
 * local file or a URL) and the thumbnail shown before it.
 */
public class PreviewParams {
    private final Uri uri;
    private Uri thumbnailUri;

    private PreviewParams(Uri uri) {
        this.uri = uri;
    }

    public static PreviewParams fromFile(Uri uri) {
        return new PreviewParams(uri);
    }

    /**
     * The stand-in names a URL without fetching it, so the name and headers are not kept.
     */
    public static PreviewParams fromUrl(Uri uri, String name, List<Header> headers) {
        return new PreviewParams(uri);
    }

    public boolean isLocal() {
        return "file".equals(uri.getScheme());
    }

    public String getPath() {
        return isLocal() ? uri.getPath() : uri.toString();
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }
}
