// Stand-in for the snail commons library's CrashHandler (not served by any registry): saves the
// details of an uncaught throwable to a log file, tells the app, then hands the throwable on to the
// handler that was set before.
package com.snail.commons.entity;

import android.app.Application;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler previousHandler;
    private Application application;
    private File logDir;
    private HandleCallback callback;

    public interface HandleCallback {
        /**
         * Called after the log is written.
         *
         * @param detailError the text that was written
         * @return true to hand the throwable on to the handler set before (which ends the app)
         */
        boolean onSaved(String detailError, Throwable e);
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Becomes the default uncaught exception handler; logs go into logDir.
     */
    public void init(Application application, File logDir, HandleCallback callback) {
        this.application = application;
        this.logDir = logDir;
        this.callback = callback;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            // A handler of this class from another start in the same process is not chained, so two
            // of them never hand on to each other in a loop.
            if (current == null || !current.getClass().getName().equals(CrashHandler.class.getName())) {
                previousHandler = current;
            }
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter detail = new StringWriter();
        PrintWriter pw = new PrintWriter(detail);
        Date now = new Date();
        pw.println("Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
        pw.println("App: " + application.getPackageName());
        pw.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        pw.println("Thread: " + t.getName());
        e.printStackTrace(pw);
        pw.flush();
        String text = detail.toString();
        try {
            if (logDir.exists() || logDir.mkdirs()) {
                File file = new File(logDir, "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(now) + ".log");
                try (FileWriter writer = new FileWriter(file)) {
                    writer.write(text);
                }
            }
        } catch (Exception ignored) {
        }
        boolean handOn = callback == null || callback.onSaved(text, e);
        if (handOn && previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }
}
