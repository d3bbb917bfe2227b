/*
 * Downloads a URL to a file through BaseHttpCall's GET path. The body is streamed in 1 KB chunks,
 * progress is reported after each chunk, and a cancel flag that another thread may set through
 * cancel is checked as it goes. Subclasses can override onProgress, onError and openOutputStream.
 * A partial file is deleted on error or cancel, and the result is true only for a complete copy
 * that was not cancelled.
 */
package com.cybezo.network.base;

import com.cybezo.network.NetworkException;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class DownloadCall extends BaseHttpCall {
    /**
     * volatile, so the copy loop sees a cancel made on another thread without locking.
     */
    protected volatile boolean cancelled = false;
    /**
     * Taken from the response's content length; OkHttp reports -1 when the length is unknown, and
     * that value is passed on to onProgress as it is.
     */
    protected long totalLength = -1;

    protected OutputStream openOutputStream(String path) throws FileNotFoundException {
        return new BufferedOutputStream(new FileOutputStream(path));
    }

    public synchronized void cancel() {
        AppDebug.debug("DownloadCall", " ===================>>>>>>>>>>> set cancel " + cancelled);
        cancelled = true;
    }

    /**
     * 进度
     *
     * @param total 总大小
     * @param loaded 完成
     */
    protected void onProgress(long total, long loaded) {
    }

    protected boolean copyStream(InputStream inputStream, String targetFilePath) {
        boolean result = false;
        OutputStream outputStream = null;
        try {
            outputStream = openOutputStream(targetFilePath);
            byte[] bytes = new byte[1024];
            int count = 0;
            long loaded = 0;
            // Cancel is checked after each read, so the chunk in hand when cancel is set is
            // dropped and the loop ends.
            while ((count = inputStream.read(bytes)) != -1 && !isCancelled()) {
                outputStream.write(bytes, 0, count);
                loaded += count;
                onProgress(totalLength, loaded);
            }
            outputStream.flush();
            // A cancel that lands during the flush still yields false.
            result = !isCancelled();
        } catch (Exception e) {
            e.printStackTrace();
            SystemHelper.deleteFile(targetFilePath);
            result = false;
            onError(e);
        } finally {
            // Runs after both success and failure, and removes the partial file whenever cancel
            // was set.
            if (isCancelled()) {
                SystemHelper.deleteFile(targetFilePath);
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public boolean downloadFile(String url, String targetFilePath) {
        boolean result = false;
        ResponseBody responseBody = null;
        try {
            File targetFile = new File(targetFilePath);
            // Any existing file or directory at the path is removed first.
            if (targetFile.exists() || targetFile.isDirectory()) {
                SystemHelper.deleteFile(targetFilePath);
            }
            // Errors from get, including 5xx and auth failures, arrive as NetworkException and are
            // passed to onError.
            responseBody = get(url);
            totalLength = responseBody.contentLength();
            // When the length is unknown (-1), this check always passes.
            if (SystemHelper.getAvailableSpace() < totalLength) {
                throw new NetworkException(NetworkException.NetExcep.nomore_free_space);
            }
            // A cancel before copying returns false before any file is written.
            if (isCancelled()) {
                return false;
            }
            result = copyStream(responseBody.byteStream(), targetFilePath);
        } catch (Exception e) {
            result = false;
            onError(e);
        } finally {
            if (responseBody != null) {
                // Closed in every case, including cancel and errors, because get returns the body
                // open.
                responseBody.close();
            }
        }
        return result;
    }

    protected void onError(Exception e) {

    }

    public boolean isCancelled() {
        return cancelled;
    }
}
