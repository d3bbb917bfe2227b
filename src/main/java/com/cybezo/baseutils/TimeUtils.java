package com.cybezo.baseutils;

import android.content.res.Resources;

import com.cybezo.xmut.R;

import java.text.DateFormat;
import java.util.Calendar;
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

    /**
     * Calendar days from the day of one time to the day of another (both in milliseconds, local
     * time): 0 on the same day, 1 from yesterday to today, negative when from is later.
     */
    public static int daysBetween(long fromMillis, long toMillis) {
        return (int) Math.round((startOfDay(toMillis) - startOfDay(fromMillis)) / (24 * 60 * 60 * 1000d));
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A time given in milliseconds, as a short date and time in the default language.
     */
    public static String formatTime(long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(millis));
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
