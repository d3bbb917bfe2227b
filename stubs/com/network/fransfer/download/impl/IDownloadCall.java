/*
 * Stand-in for the fransfer library's IDownloadCall: a tool that downloads one URL into a file,
 * reporting to the listener, and that can be cancelled from another thread.
 */
package com.network.fransfer.download.impl;

import com.network.fransfer.base.KeyValuePair;
import com.network.fransfer.base.OnUpdateChangeListener;

import java.util.List;

public interface IDownloadCall {
    void download(String url, String filePath, List<KeyValuePair> headers, OnUpdateChangeListener listener);

    void cancel();
}
