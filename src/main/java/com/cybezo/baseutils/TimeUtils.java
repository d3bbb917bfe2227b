package com.cybezo.baseutils;

import android.content.res.Resources;

import java.text.DateFormat;
import java.util.Date;

/**
 * Times as the pages show them.
 */
public class TimeUtils {
    /**
     * A time given in seconds, as a short date and time in the resources' language.
     */
    public static String formatTime(Resources resources, long seconds) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, resources.getConfiguration().locale).format(new Date(seconds * 1000));
    }

    /**
     * A time given in milliseconds, as a short date and time in the default language.
     */
    public static String formatTime(long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(millis));
    }
}
