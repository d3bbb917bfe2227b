package com.cybezo.network.helper;

import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;

/**
 * Gets the Yiqixie editing URL of a file, or the error.
 */
public interface PreviewYiqixieHelper$GetYiqixieStateCallback {
    void onStateResolved(FileItem item, String url);

    void onStateError(NetworkException exception);
}
