package com.cybezo.cv.tools;

import android.content.Context;

import com.cybezo.cv.DocumentScan;

import java.io.File;

/**
 * Files of the scanner: the PDFs in the output folder, the pages' pictures in a temp folder.
 */
public class Utils {

    /** The PDF called name in the output folder DocumentScan was given. */
    public static String getFilePath(Context context, String name) {
        return new File(DocumentScan.getOutputDir(), name).getPath();
    }

    /** Makes the file's folder and removes an older file of that name. */
    public static void prepareFile(String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.delete();
    }

    public static String getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "scan_temp");
        dir.mkdirs();
        return dir.getPath();
    }

    public static void deleteDir(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        new File(path).delete();
    }
}
