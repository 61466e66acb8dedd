package com.telnevia.basic;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, under its external files folder (its internal one when there is none). Each
 * getter makes its folder if missing and returns its path.
 */
public class DirectoryManager {

    private String getDir(String name) {
        // Needs BaseApplication's instance to be set before any getter runs.
        Context context = BaseApplication.Companion.getInstance();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        // The mkdirs result is not checked; the path is returned even if creation failed.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getCacheDir() {
        return getDir("cache");
    }

    public String getRecordsDir() {
        return getDir("records");
    }

    public String getLogsDir() {
        return getDir("logs");
    }
}
