/*
 * Holds the tracker's status codes as int constants; each value is a distinct power of two from 1
 * to 8192, so every code has its own bit, several can be ORed into one mask, and one is tested
 * with a bitwise AND, for example (mask & TARGET_MISSED) != 0.
 */
package com.telnevia.android.camera.widget;

public final class TrackerStatusCodes {

    private static final String TAG = "formatk";

    /**
     * Success is bit 0 (value 1), not zero, so a mask of 0 holds no status at all.
     */
    public static int TRACKER_NO_ERROR = 1;

    public static int TRACKER_INVALID_ARGUMET = 2;

    /**
     * 目标太大
     */
    public static int TARGET_TOO_BIG = 4;

    /**
     * 目标太小
     */
    public static int TARGET_TOO_SMALL = 8;

    /**
     * 目标图像不明显
     */
    public static int TARGET_NOT_OBVIOUS = 16;

    /**
     * 目标太暗
     */
    public static int IMAGE_TOO_DARK = 32;

    /**
     * 目标太亮
     */
    public static int IMAGE_TOO_LIGHT = 64;

    /**
     * 置信度太低
     */
    public static int LOW_CONFIDENCE = 128;

    /**
     * 目标丢失
     */
    public static int TARGET_MISSED = 256;

    /**
     * 目标恢复
     */
    public static int OBJ_RECOVERY = 512;

    /**
     * 追踪失败.
     */
    public static int TRACK_FAILED = 1024;

    /**
     * 追踪已结束.
     */
    public static int TRACKER_TERMINATED = 2048;

    /**
     * Tracker needs reset
     */
    public static int TRACKER_NEED_RESET = 4096;

    /**
     * Tracker 忙碌中
     */
    public static int TRACKER_BUSY = 8192;


}
