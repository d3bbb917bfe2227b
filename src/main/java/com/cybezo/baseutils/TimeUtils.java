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
     * The time from now until the date: in whole days, else whole hours, else minutes.
     */
    public static String formatTimeGap2(Resources resources, Date date) {
        long minutes = Math.max((date.getTime() - System.currentTimeMillis()) / 60000, 0);
        if (minutes >= 24 * 60) {
            int days = (int) (minutes / (24 * 60));
            return resources.getQuantityString(R.plurals.time_gap_days, days, days);
        } else if (minutes >= 60) {
            int hours = (int) (minutes / 60);
            return resources.getQuantityString(R.plurals.time_gap_hours, hours, hours);
        }
        return resources.getQuantityString(R.plurals.time_gap_minutes, (int) minutes, (int) minutes);
    }
}
