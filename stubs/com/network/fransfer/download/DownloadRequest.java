/*
 * Stand-in for the fransfer library's DownloadRequest: a running download of the Downloader.
 */
package com.network.fransfer.download;

import com.network.fransfer.download.impl.IDownloadCall;

public class DownloadRequest {
    public final int id;
    public final String url;
    public final String savePath;
    final IDownloadCall tool;
    volatile boolean cancelled;

    DownloadRequest(int id, String url, String savePath, IDownloadCall tool) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
        this.tool = tool;
    }
}
