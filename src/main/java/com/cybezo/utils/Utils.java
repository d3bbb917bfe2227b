/*
 * Static helpers for three jobs: turning times into epoch values and display strings, formatting
 * byte counts with binary units, and checking names or saving a bitmap as a file. Units differ by
 * method: getDateAfterDays and formatDateTime work in milliseconds, while toDate,
 * isTimestampInPast and formatDateEndOfDay take seconds and multiply by 1000. The file-size
 * methods form a chain: formatFileSizeOrDefault parses a string and passes it to
 * formatFileSize(long, String), which in turn calls formatFileSize(long).
 */
package com.cybezo.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Returns now plus the given number of days as epoch milliseconds, or 0 for zero or negative
     * days; Calendar rolls the day over month and year ends.
     */
    public static long getDateAfterDays(int day) {
        long timestamp;
        if (day <= 0) {
            timestamp = 0;
        } else {
            Date currentDate = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(currentDate);
            c.add(Calendar.DAY_OF_YEAR, day);

            timestamp = c.getTime().getTime();
        }
        return timestamp;
    }

    /**
     * Formats epoch milliseconds as, for example, 2000-01-31 13:05 in the device's default time
     * zone; the result is null only if formatting throws.
     */
    public static String formatDateTime(long timestamp) {
        String result = null;
        SimpleDateFormat sdf;
        try {
            Date date = new Date(timestamp);
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            result = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isBeforeNow(Date dt) {
        // Integer division truncates toward zero, so a date 500 ms in the past gives -500/1000 = 0
        // and counts as not before now; only a date a full second or more earlier returns true.
        long seconds = (dt.getTime() - new Date().getTime()) / 1000;
        return seconds < 0;
    }

    public static boolean isTimestampInPast(long timestamp) {
        Date dt = Utils.toDate(timestamp);
        return Utils.isBeforeNow(dt);
    }

    /**
     * Any negative size yields defaultValue, and a null or empty default is then replaced by "0
     * B".
     */
    public static String formatFileSize(long size, String defaultValue) {
        String result;
        if (size <= -1) {
            result = defaultValue;
        } else {
            result = formatFileSize(size);
        }

        if (result == null || "".equals(result)) {
            result = "0 B";
        }

        return result;
    }

    public static String formatFileSizeOrDefault(String size_str, String defaultValue) {
        String result;
        // A null, empty or "0" string gives defaultValue directly; other text goes to
        // Long.parseLong, whose NumberFormatException is not caught here.
        if (size_str == null || "".equals(size_str) || "0".equals(size_str)) {
            result = defaultValue;
        } else {
            result = formatFileSize(Long.parseLong(size_str), defaultValue);
        }
        return result;
    }

    public static String formatFileSize(long size) {
        String formatedSize;

        if (size <= 0) {
            formatedSize = "0 B";
        } else {
            String units[] = new String[] {"B", "KB", "MB", "GB", "TB"};
            // i is the power of 1024 below size: for 1536, log10(1536)/log10(1024) ≈ 1.06
            // truncates to 1, and 1536/1024 prints as "1.5 KB"; sizes under 1024 give i = 0 and
            // print in bytes with thousands grouping.
            int i = (int) (Math.log10(size) / Math.log10(1024));
            DecimalFormat df = new DecimalFormat("#,##0.#");
            formatedSize = df.format(size / Math.pow(1024, i)) + " " + units[i];
        }
        return formatedSize;
    }

    public static Date toDate(long timestamp) {
        Date date = null;

        try {
            // The argument is taken as epoch seconds.
            date = new Date(timestamp * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatDateEndOfDay(long timestamp) {
        String result = null;
        SimpleDateFormat sdf;
        try {
            Date date = new Date(timestamp * 1000);
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The date of the given epoch seconds is followed by the fixed text " 24:00" rather
            // than a formatted time.
            result = sdf.format(date) + " 24:00";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isValidFileName(String fileName) {
        // Returns false if the name holds any of backslash, slash, ? : * " ' ^ > < | or $; an
        // empty string passes.
        Pattern pattern = Pattern.compile("[\\\\/?:*\"'^><|$]");
        Matcher matcher = pattern.matcher(fileName);
        boolean result = !matcher.find();
        return result;
    }

    public static boolean isValidName(String name) {
        // Same character test as isValidFileName.
        Pattern pattern = Pattern.compile("[\\\\/?:*\"'^><|$]");
        Matcher matcher = pattern.matcher(name);
        boolean result = !matcher.find();
        return result;
    }


    public static boolean saveBitmap(String filepath, Bitmap bitmap) {
        // Any existing file is handed to SystemHelper.deleteFile before the stream is opened;
        // opening the stream creates the file even when bitmap is null.
        File file = new File(filepath);
        if (file.exists()) {
            SystemHelper.deleteFile(filepath);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (bitmap != null) {
                boolean result = false;
                try {
                    // Writes JPEG at quality 90 and returns compress's own success flag; the
                    // finally block still closes the stream on this return and every other one.
                    result = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return result;
            } else {
                return false;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

}
