package com.cybezo.filecache;

import android.content.Context;
import android.os.Environment;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.utils.SystemHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's file folders under the cache root, and what the app can do with a file of a given
 * type (told by the extension of its name).
 */
public class CybezoFileCache {
    private static final Set<String> IMAGE = formats("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "tif", "tiff");
    private static final Set<String> VIDEO = formats("mp4", "m4v", "mov", "3gp", "avi", "wmv", "flv", "mkv", "webm", "mpg", "mpeg", "rm", "rmvb", "ts");
    private static final Set<String> AUDIO = formats("mp3", "wav", "aac", "m4a", "amr", "ogg", "flac", "wma", "ape");
    private static final Set<String> PDF = formats("pdf");
    /**
     * Office and text documents; their previews are PDF copies made by the server.
     */
    private static final Set<String> DOCUMENT = formats("doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "et", "dps", "rtf", "txt", "odt", "ods", "odp", "csv");

    private static Set<String> formats(String... formats) {
        return new HashSet<>(Arrays.asList(formats));
    }

    /**
     * The folder all the app's folders go under: the app's files folder on the external storage
     * when it is mounted, else the internal one. SettingProvider keeps the first answer.
     */
    public static String getCacheRootDir(Context context) {
        File root = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getAbsolutePath();
    }

    /**
     * The folder at dir under the cache root, made if missing.
     */
    private static String getDir(String dir) {
        File file = new File(CybezoConfiguration.cacheRootDir, dir);
        file.mkdirs();
        return file.getAbsolutePath();
    }

    public static String getCacheDirPath() {
        return getDir(CybezoConfiguration.cacheDir);
    }

    public static String getDownloadDir() {
        return getDir(CybezoConfiguration.downloadDir);
    }

    /**
     * Holds decrypted copies, which onAppBackground deletes.
     */
    public static String getTmpCacheDir() {
        return getDir(CybezoConfiguration.tempDir);
    }

    public static String getDocumentScanDir() {
        return getDir(CybezoConfiguration.docDir);
    }

    /**
     * The name of the cached copy saved under key in the cache folder, with or without an
     * extension ("42_k" or "42_k.pdf"), or null when there is none.
     */
    public static String getCachedFileName(String key) {
        String[] names = new File(getCacheDirPath()).list();
        if (names != null) {
            for (String name : names) {
                if (name.equals(key) || name.startsWith(key + ".")) {
                    return name;
                }
            }
        }
        return null;
    }

    /**
     * A copy of this version of the file is in the cache folder.
     */
    public static boolean isCached(BaseItem item) {
        return item instanceof FileItem
                && getCachedFileName(item.id + "_" + ((FileItem) item).getFile_version_key()) != null;
    }

    /**
     * The item has no server id, so it exists only on this device.
     */
    public static boolean isLocalFile(BaseItem item) {
        return item.id <= 0;
    }

    /**
     * Deletes the decrypted copies once the app leaves the screen.
     */
    public static void onAppBackground() {
        File[] files = new File(getTmpCacheDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                SystemHelper.deleteFile(file.getPath());
            }
        }
    }

    private static boolean isFileOf(BaseItem item, Set<String> formats) {
        return !item.isFolder() && formats.contains(SystemHelper.getFileFormat(item.name));
    }

    public static boolean isImage(String fileName) {
        return IMAGE.contains(SystemHelper.getFileFormat(fileName));
    }

    public static boolean isVideo(String fileName) {
        return VIDEO.contains(SystemHelper.getFileFormat(fileName));
    }

    public static boolean isImage(BaseItem item) {
        return isFileOf(item, IMAGE);
    }

    public static boolean isVideo(BaseItem item) {
        return isFileOf(item, VIDEO);
    }

    public static boolean isAudio(BaseItem item) {
        return isFileOf(item, AUDIO);
    }

    public static boolean isPdf(BaseItem item) {
        return isFileOf(item, PDF);
    }

    public static boolean isDocument(BaseItem item) {
        return isFileOf(item, DOCUMENT);
    }

    public static boolean isPrintableDocument(BaseItem item) {
        return isPdf(item) || isDocument(item);
    }

    /**
     * The preview shows the file itself (images, video, audio, PDF), not a copy converted from it.
     */
    public static boolean isOriginalViewable(BaseItem item) {
        return isImage(item) || isVideo(item) || isAudio(item) || isPdf(item);
    }

    public static boolean isThumbnailSupported(BaseItem item) {
        return isImage(item) || isVideo(item);
    }

    public static boolean supportsPreview(BaseItem item) {
        return isOriginalViewable(item) || isDocument(item);
    }
}
