package com.cybezo.analysis;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Counts user actions on the device: each event name keeps how often it happened and when last.
 */
public class AnalysisManager {
    static final String PREFERENCES = "analysis_events";
    static final String UPLOAD_FILES = "Upload_files";

    public static void onEvent(Context context, EventType type) {
        record(context, type.name(), 1);
    }

    /**
     * Counts each file handed to the upload.
     */
    public static void trackUploadFiles(Context context, List<?> files) {
        if (files != null && !files.isEmpty()) {
            record(context, UPLOAD_FILES, files.size());
        }
    }

    private static synchronized void record(Context context, String name, int times) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        preferences.edit()
                .putInt(name, preferences.getInt(name, 0) + times)
                .putLong(name + "_last", System.currentTimeMillis())
                .apply();
    }
}
