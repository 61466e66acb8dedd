/*
 * Declares native tracking calls implemented in the fytrack library, which is loaded when the
 * class is initialised. The three FORMAT constants are int values of the kind the format parameter
 * of trackerStart and trackerUpdate takes. trackerStart returns an int, and trackerUpdate takes an
 * int id.
 */
package com.telnevia.jni.objtrack;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 目标识别
 */

public class ObjTrackNative {

    public static final int FORMAT_YUV_RGB = 0;
    public static final int FORMAT_YUV_BGR = 1;
    public static final int FORMAT_RGB = 2;

    static {
        System.loadLibrary("fytrack");
    }

    public static native boolean authorize(@NonNull Context context, String authKey);

    public static native int trackerStart(int format, int left, int top, byte[] yuv, int width, int height, int bLeft, int bTop, int bRight, int bBottom);

    public static native int[] trackerUpdate(int id, int format, int width, byte[] yuv, int fps, int type);

}
