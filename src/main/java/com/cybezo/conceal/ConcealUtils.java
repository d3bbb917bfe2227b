/*
 * Encrypts and decrypts files with the Conceal library, keyed by a password turned into a UTF-16
 * entity and a 128-bit key kept in shared preferences. init must run first: it stores the
 * application context used by the key chain and loads the native code through SoLoader. The stream
 * methods return an open cipher stream that the caller must close, or null when the cipher is
 * unavailable or opening fails. decryptToTmpCache hands the work to a DecryptingThread, which
 * calls the listener from that background thread.
 */
package com.cybezo.conceal;

import android.content.Context;
import android.util.Log;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;
import com.facebook.android.crypto.keychain.AndroidCryptoLibrary;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;
import com.facebook.soloader.SoLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConcealUtils {
    private static Context appContext;

    /**
     * 通过字符串形式的密码加密流
     *
     * @param filePath 文件路径
     * @param password 密码
     */
    public static synchronized OutputStream getEncryptedOutputStream(String filePath, String password) {
        OutputStream outputStream = null;
        //Get the Conceal crypto object:
        Crypto crypto = createCrypto();
        // When the cipher is unavailable, null is returned and no file is created.
        if (!crypto.isAvailable()) {
            Log.e("ConcealUtils", "Cipher unavailable.");
        } else {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(filePath);
                outputStream = crypto.getCipherOutputStream(
                        new BufferedOutputStream(fileOutputStream),
                        createEntity(password)
                );
            } catch (Exception e) {
                e.printStackTrace();
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                    // The file is deleted only if the FileOutputStream was opened, since that step
                    // creates or empties it.
                    new File(filePath).delete();
                }
            }
        }
        return outputStream;
    }

    public static void init(Context context) {
        ConcealUtils.appContext = context.getApplicationContext();
        SoLoader.init(appContext, false);
    }

    /**
     * 解密文件到缓存目录
     *
     * @param encryptedFilePath    文件路径
     * @param password             密码
     * @param decryptStateListener 解密监听
     */
    public static synchronized void decryptToTmpCache(String encryptedFilePath, String password, OnDecryptingStateUpdateListener decryptStateListener) {
        // The cache name combines a hash of the full path with the file name, so encrypted files
        // with the same name in different folders get their own decrypted copy.
        String decryptionPath = CybezoFileCache.getTmpCacheDir() + "/._" + Integer.toHexString(encryptedFilePath.hashCode()) + "_" + SystemHelper.getFileName(encryptedFilePath);
        // Integer.toHexString prints a negative hash as eight hex digits, for example -1 becomes
        // "ffffffff", so the name never holds a minus sign.
        AppDebug.debug("ConcealUtils", "============================>>>>>>>>>>>> decryptingFileToTmpCache " + decryptionPath);
        new DecryptingThread(decryptionPath, decryptStateListener, encryptedFilePath, password).start();
    }

    /**
     * Encryption and decryption must use the same entity string, or the data fails authentication
     * when read back.
     */
    static Entity createEntity(String password) {
        return Entity.utf16(password);
    }

    /**
     * A new Crypto is built on every call, so all of them read the same key from shared
     * preferences and need appContext to be set by init.
     */
    static Crypto createCrypto() {
        return new Crypto(
                new SharedPrefsBackedKeyChain(appContext, CryptoConfig.KEY_128),
                new AndroidCryptoLibrary(),
                CryptoConfig.KEY_128
        );
    }

    /**
     * 解密流
     *
     * @param filePath 文件路径
     * @param password 密码
     */
    public static synchronized InputStream getDecryptedInputStream(String filePath, String password) {
        InputStream inputStream = null;
        Crypto crypto = createCrypto();
        FileInputStream fileInputStream = null;
        try {
            if (!crypto.isAvailable()) {
                Log.e("ConcealUtils", "Cipher unavailable.");
            } else {
                fileInputStream = new FileInputStream(filePath);
                inputStream = crypto.getCipherInputStream(
                        fileInputStream,
                        createEntity(password)
                );
            }
        } catch (Exception e) {
            // On failure the opened file is closed and null is returned, so the caller must check
            // for null.
            Log.e("ConcealUtils", "EXCEPTION decryptingFileToStream: " + e.getMessage());
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return inputStream;
    }

    /**
     * 加解密进度监听
     */
    public interface OnDecryptingStateUpdateListener {
        /**
         * total is the size of the encrypted file, not of the decrypted output; progress is the
         * count of bytes decrypted so far.
         */
        void onProgress(long total, int progress);

        void onDecrypted(String filePath);
    }

}
