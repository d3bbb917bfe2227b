/*
 * Decrypts one encrypted file into a temporary file on a background thread and reports progress
 * and the finished path to a listener. All runs take a lock on the class, so only one decryption
 * happens at a time and two threads cannot write the same temporary file. An existing temporary
 * file is taken as already decrypted. A run that does not finish deletes the partial file, so that
 * check does not later pick up incomplete output.
 */
package com.cybezo.conceal;

import android.util.Log;

import com.cybezo.utils.SystemHelper;
import com.facebook.crypto.Crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 在后台把加密文件解密到临时缓存文件
 */
final class DecryptingThread extends Thread {
    final ConcealUtils.OnDecryptingStateUpdateListener listener;
    final String encryptedPath;
    final String key;
    final String tmpPath;

    DecryptingThread(String tmpPath, ConcealUtils.OnDecryptingStateUpdateListener listener, String encryptedPath, String key) {
        this.tmpPath = tmpPath;
        this.listener = listener;
        this.encryptedPath = encryptedPath;
        this.key = key;
    }

    @Override
    public void run() {
        int available = 0;
        InputStream inputStream = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean complete = false;
        // The class lock also covers the existence check, so a second thread for the same path
        // waits and then finds the finished file.
        synchronized (DecryptingThread.class) {
        try {
            if (SystemHelper.fileExists(tmpPath)) {
                if (listener != null) listener.onDecrypted(tmpPath);

            } else {
                Crypto crypto = ConcealUtils.createCrypto();
                // An unavailable cipher ends the run without any listener call.
                if (!crypto.isAvailable()) {
                    Log.e("ConcealUtils", "Cipher unavailable.");
                } else {
                    fis = new FileInputStream(encryptedPath);
                    inputStream = crypto.getCipherInputStream(
                            fis,
                            ConcealUtils.createEntity(key)
                    );

                    fos = new FileOutputStream(tmpPath);

                    long length = SystemHelper.getFileSize(encryptedPath);
                    byte[] buffer = new byte[1024];
                    // Reads in 1024-byte chunks; for a 3000-byte output, progress is reported as
                    // 1024, 2048 and 3000.
                    int read = inputStream.read(buffer);
                    while (read != -1) {
                        fos.write(buffer, 0, read);
                        available += read;
                        if (listener != null) {
                            listener.onProgress(length, available);
                        }
                        read = inputStream.read(buffer);
                    }
                    fos.flush();
                    inputStream.close();
                    fos.close();
                    // complete is set before the callback, so an exception thrown by the listener
                    // does not delete the finished file.
                    complete = true;
                    if (listener != null) {
                        listener.onDecrypted(tmpPath);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions end here: the thread never rethrows, and the listener gets no onDecrypted
            // for a failed run.
            e.printStackTrace();
        } finally {
            if (!complete) {
                // The cipher stream is closed in place of the file stream it wraps; fis is closed
                // directly only when the cipher stream was never made.
                try { if (inputStream != null) inputStream.close(); else if (fis != null) fis.close(); } catch (Exception ignored) {}
                try { if (fos != null) fos.close(); } catch (Exception ignored) {}
                // The file is deleted only if this run opened it for writing.
                if (fos != null) new File(tmpPath).delete();
            }
        }
        }
    }
}
