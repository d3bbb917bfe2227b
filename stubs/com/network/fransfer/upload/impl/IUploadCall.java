/*
 * Stand-in for the fransfer library's IUploadCall: a tool that uploads one file as the form part
 * "name" of a multipart POST, reporting progress and the server's answer to the listener, and that
 * can be cancelled from another thread.
 */
package com.network.fransfer.upload.impl;

import com.network.fransfer.base.KeyValuePair;
import com.network.fransfer.base.OnUpdateChangeListener;

import java.util.List;

public interface IUploadCall {
    void upload(String url, String filePath, String name, List<KeyValuePair> headers, OnUpdateChangeListener listener);

    void cancel();
}
