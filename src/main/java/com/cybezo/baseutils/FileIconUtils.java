package com.cybezo.baseutils;

import com.cybezo.xmut.R;

import java.util.Locale;

/**
 * File icons and extensions by file name.
 */
public class FileIconUtils {
    /**
     * The extension after the name's last dot, in lower case; "" when the name has none.
     */
    public static String getExtension(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * The icon shown for a local file (the app has one picture for every kind of file).
     */
    public static int getFileIcon(String path) {
        return R.drawable.vector_blank_no_file;
    }
}
