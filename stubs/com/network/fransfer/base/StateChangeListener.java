/*
 * Stand-in for the fransfer library's StateChangeListener: the state of a Downloader task, by task
 * id. Called on the download thread. total is -1 when the server gives no length.
 */
package com.network.fransfer.base;

public interface StateChangeListener {
    default void onStarted(int taskId) {
    }

    default void onProgress(int taskId, long total, long current) {
    }

    default void onCancel(int taskId) {
    }

    default void onFailure(int taskId, Exception e) {
    }

    default void onSuccess(int taskId, String savePath) {
    }
}
