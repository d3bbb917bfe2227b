package com.cybezo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.storage.StorageProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for files, the device, the network state and the soft keyboard.
 */
public class SystemHelper {
    /**
     * Above this size (10 MB) a transfer over mobile data asks for confirmation.
     */
    private static final long MOBILE_TRAFFIC_CONFIRM_SIZE = (1 << 20) * 10;

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * A valid file exists, is not a directory and is not empty.
     */
    public static boolean isFileValid(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Size in bytes; 0 when the file does not exist.
     */
    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /**
     * The last part of the path: "/a/b/c.txt" gives "c.txt".
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * The extension in lower case without the dot: "a.B.PDF" gives "pdf"; "" when there is none
     * (".conf" has none).
     */
    public static String getFileFormat(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = getFileName(fileName);
        int index = name.lastIndexOf('.');
        return index > 0 ? name.substring(index + 1).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * Deletes a file, or a directory with everything in it. Returns whether nothing is left at
     * the path.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return true;
        }
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Copies the file, replacing any file at the target and making its folder if needed.
     */
    public static void copyFile(String sourcePath, String targetPath) throws IOException {
        File target = new File(targetPath);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(sourcePath);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Moves the file, replacing any file at the target. When a rename is not possible (another
     * volume), the file is copied and the source deleted.
     */
    public static void moveFile(String sourcePath, String targetPath) throws IOException {
        File source = new File(sourcePath);
        File target = new File(targetPath);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        target.delete();
        if (!source.renameTo(target)) {
            copyFile(sourcePath, targetPath);
            source.delete();
        }
    }

    /**
     * Whether the file's MD5 equals md5 (hex, any case). A missing file or md5 gives false.
     */
    public static boolean checkFileMd5(String path, String md5) {
        if (md5 == null || !isFileValid(path)) {
            return false;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            return bytesToHex(digest.digest()).equalsIgnoreCase(md5.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lower-case hex, two digits per byte: {0x0f, (byte) 0xa0} gives "0fa0".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * Whether a local file's own picture can stand for its icon: images and videos.
     */
    public static boolean canShowIconByPath(String path) {
        return CybezoFileCache.isImage(path) || CybezoFileCache.isVideo(path);
    }

    /**
     * Bytes free for the app on the storage that holds its files: the external storage when it is
     * mounted, else the internal data storage.
     */
    public static long getAvailableSpace() {
        File storage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        return storage.getUsableSpace();
    }

    /**
     * Epoch milliseconds.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the user allowed downloads over Wi-Fi only (the setting
     * SettingProvider.saveWifiDownload stores), Wi-Fi is not connected and there is something to
     * download.
     */
    public static boolean isWifiOnlyRestricted(Context context, long size) {
        return size > 0 && !isWifiConnected(context)
                && StorageProvider.getStorage("user_config").getBooleanOr("WIFYDOWNLOAD", false);
    }

    /**
     * True when more than 10 MB would go over a connection other than Wi-Fi.
     */
    public static boolean needConfirmMobileTraffic(Context context, long size) {
        return size > MOBILE_TRAFFIC_CONFIRM_SIZE && !isWifiConnected(context);
    }

    /**
     * The app's version name, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The device's Android id, or null when there is none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The name of the app process with this pid, or null when it is not one of the app's.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * Whether the installed app is debuggable.
     */
    public static boolean isDebugBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
