package com.cybezo.cv;

import android.content.Context;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

/**
 * The scanner's settings: where the PDFs go, how many pages a scan may have and the host app's
 * texts.
 */
public class DocumentScan {
    static Context context;
    static String outputDir;
    static int maxPageCount;
    static ResReplacement resReplacement;

    public static void init(Context context, String outputDir, int maxPageCount, ResReplacement resReplacement) {
        DocumentScan.context = context.getApplicationContext();
        DocumentScan.outputDir = outputDir;
        DocumentScan.maxPageCount = maxPageCount;
        DocumentScan.resReplacement = resReplacement;
        // The native part of org.opencv.* (bytedeco's build of it), before any Mat is made.
        Loader.load(opencv_java.class);
    }

    public static String getOutputDir() {
        return outputDir;
    }

    public static int getMaxPageCount() {
        return maxPageCount;
    }

    public static int getStringRes(ResType type) {
        return resReplacement.resolveStringRes(type);
    }

    public static String getString(ResType type, Object... args) {
        return context.getString(getStringRes(type), args);
    }
}
