package com.telnevia.edit.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts: file-name stamps, shown dates (times in milliseconds) and durations (seconds).
 */
public class ViTimeUtils {

    /** A file-name stamp such as 20200131235959. */
    public static String getWorkTime(long millis) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. Times
        // use the device's time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(millis));
    }

    /** The shown date and time of a millisecond value given as text. */
    public static String getWorkTime(String millis) {
        // Text that is not a number throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }

    /** The day, the title of an album section. */
    public static String getFormateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /** Seconds as mm:ss, or h:mm:ss from an hour on. */
    public static String formattingTime(String seconds) {
        // Non-numeric text throws. 3725 gives 1:02:05 and 125 gives 02:05. The hour is not padded.
        long total = Long.parseLong(seconds);
        long hour = total / 3600;
        long min = total % 3600 / 60;
        long sec = total % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hour, min, sec);
        }
        return String.format(Locale.US, "%02d:%02d", min, sec);
    }
}
