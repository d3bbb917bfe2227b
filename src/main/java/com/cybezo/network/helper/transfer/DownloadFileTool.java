/*
 * Downloads a URL to a temporary file in the app's download cache directory, then moves it to the
 * requested path and reports completion to the caller's listener. When a password is set,
 * openOutputStream writes through an encrypting stream, so the file on disk is the encrypted form.
 * Progress and error callbacks from the inherited download code are passed on to the listener
 * stored by download.
 */
package com.cybezo.network.helper.transfer;

import android.text.TextUtils;

import com.cybezo.conceal.ConcealUtils;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.network.base.DownloadCall;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;
import com.network.fransfer.base.KeyValuePair;
import com.network.fransfer.base.OnUpdateChangeListener;
import com.network.fransfer.download.impl.IDownloadCall;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.List;

public class DownloadFileTool extends DownloadCall implements IDownloadCall {
    /**
     * Set through setPassword before download. Null or empty means the file is written
     * unencrypted.
     */
    protected String password;

    private OnUpdateChangeListener listener;

    @Override
    protected OutputStream openOutputStream(String filePath) throws FileNotFoundException {
        OutputStream result;
        // Only a non-empty password switches to ConcealUtils' encrypted stream. Otherwise the base
        // class opens the stream.
        if (!TextUtils.isEmpty(password)) {
            AppDebug.debug("DownloadFileTool", " =============================>>>>>>>>>>>>>>>>> EncryptStream enabled");
            result = ConcealUtils.getEncryptedOutputStream(filePath, password);
        } else
            result = super.openOutputStream(filePath);
        return result;
    }


    @Override
    protected void onProgress(long count, long current) {
        super.onProgress(count, current);
        if (null != listener)
            listener.onProgress(count, current);
    }

    @Override
    public void download(String url, String filePath, List<KeyValuePair> headers, OnUpdateChangeListener listener) {
        AppDebug.debug("DownloadFileTool", "saved in " + filePath);
        // Stored so the onProgress and onError overrides can reach it while downloadFile runs.
        this.listener = listener;
        String cache = CybezoFileCache.getDownloadDir();
        File f = new File(cache);
        // mkdirs makes sure the cache directory exists before the temporary path inside it is
        // used.
        f.mkdirs();
        // A separator is added only when the cache path lacks one, so "dl" and "dl/" both give
        // "dl/.download_tmp_" followed by the name from SystemHelper.getFileName.
        String tmpPath = cache + (cache.endsWith(File.separator) ? "" : File.separator) + ".download_tmp_" + SystemHelper.getFileName(filePath);
        try {
            SystemHelper.deleteFile(tmpPath);
            // The existing target is removed before the download starts, so it is gone even if the
            // download then fails.
            SystemHelper.deleteFile(filePath);
            // The move and onComplete happen only when downloadFile returns true. A false result
            // reports nothing from here.
            if (downloadFile(url, tmpPath)) {
                SystemHelper.moveFile(tmpPath, filePath);
                if (null != listener) {
                    listener.onComplete(url, filePath, null);
                }
            }
        } catch (Exception e) {
            if (null != listener)
                listener.onError(e);
        }
        // Runs after success, failure and exception alike, so no temporary file stays in the
        // cache.
        SystemHelper.deleteFile(tmpPath);

    }

    @Override
    protected void onError(Exception e) {
        super.onError(e);
        AppDebug.debug("DownloadFileTool", " ========================================>>>>>>>>>> FAILED EXCEPTION ...");
        if (null != listener) {
            listener.onError(e);
        }
    }
    public DownloadFileTool setPassword(String password){
        this.password = password;
        return this;
    }
}
