/*
 * Stand-in for the fransfer library's OnUpdateChangeListener: what a transfer tool reports while
 * it moves one file. onComplete gets the saved path of a download, or the uploaded file's path and
 * the server's answer (the response body) of an upload.
 */
package com.network.fransfer.base;

public interface OnUpdateChangeListener {
    void onProgress(long total, long current);

    void onComplete(String url, String filePath, String result);

    void onError(Exception e);
}
