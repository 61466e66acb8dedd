// Stand-in for the snail commons library's Logger (not served by any registry): android.util.Log
// behind a level mask and a filter.
package com.snail.commons.utils;

import android.util.Log;

public class Logger {
    private static final int DEBUG = 4;
    private static final int INFO = 8;
    private static final int WARN = 16;
    private static final int ERROR = 32;
    private static int printLevel = 0;
    private static Filter filter;

    public interface Filter {
        boolean accept(String tag, String log);
    }

    /** A mask of the levels to print (debug 4, info 8, warn 16, error 32); 0 prints nothing. */
    public static void setPrintLevel(int level) {
        printLevel = level;
    }

    public static void setFilter(Filter f) {
        filter = f;
    }

    private static boolean accept(int level, String tag, String msg) {
        return (printLevel & level) != 0 && (filter == null || filter.accept(tag, msg));
    }

    public static void d(String tag, String msg) {
        if (accept(DEBUG, tag, msg)) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (accept(INFO, tag, msg)) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (accept(WARN, tag, msg)) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        if (accept(WARN, tag, msg)) Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        if (accept(ERROR, tag, msg)) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (accept(ERROR, tag, msg)) Log.e(tag, msg, t);
    }
}
