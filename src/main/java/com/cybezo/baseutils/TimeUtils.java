package com.cybezo.baseutils;

import android.content.res.Resources;

import com.cybezo.xmut.R;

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
     * When something given until the date ends: "expired" once the date has passed, else the date
     * and time.
     */
    public static String formatDueTime(Resources resources, Date dueTime) {
        if (dueTime.getTime() <= System.currentTimeMillis()) {
            return resources.getString(R.string.expired);
        }
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, resources.getConfiguration().locale).format(dueTime);
    }
}
