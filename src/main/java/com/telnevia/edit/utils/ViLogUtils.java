/*
 * Thin wrappers over android.util.Log. The one-argument e logs under the module's fixed tag, the
 * others under the caller's tag.
 */
package com.telnevia.edit.utils;

import android.util.Log;

/**
 * Log shortcuts of the edit module.
 */
public class ViLogUtils {
    private static final String TAG = "ViEdit";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
