/*
 * Declares static native tracker calls for YUV and RGB frames, implemented in the fykcftracker
 * library, which the static block loads when the class is first initialised. Each start call takes
 * a position, frame bytes and two size pairs, and each update call returns an int array.
 */
package com.telnevia.jni.objtrack;

/**
 * 目标识别和跟踪
 */
public class KcObjTrackNative {

    static {
        System.loadLibrary("fykcftracker");
    }

    public static native int kcftrackerStart(int left, int top, byte[] yuv, int width, int height, int bWidth, int bHeight);

    public static native int[] kcftrackerUpdate(int width, int height, byte[] yuv);

    public static native int RGBtrackerStart(int left,int top,byte[] rgb,int width,int height,int bWidth,int bHeight);

    public static native int[] RGBtrackerUpdate(int width,int height,byte[] rgb);
}
