/*
 * Bit flags found in the tracker's integer results. Each constant is a distinct single bit, so one
 * result can carry several flags at once, and each flag is tested with a bitwise AND.
 */
package com.telnevia.android.camera.picture;

public final class TrackResultFlags {
    private static final String TAG = "formatk";
    public static int TRACKER_NO_ERROR = 0x0001;
    public static int TRACKER_INVALID_ARGUMET = 0x0002;
    public static int TARGET_TOO_BIG = 0x0004;
    public static int TARGET_TOO_SMALL = 0x0008;
    public static int TARGET_NOT_OBVIOUS = 0x0010;
    public static int IMAGE_TOO_DARK = 0x0020;
    public static int IMAGE_TOO_LIGHT = 0x0040;
    public static int LOW_CONFIDENCE = 0x0080;
    public static int OBJ_RECOVERY = 0x0200;
    public static int TARGET_MISSED = 0x0100;
    /**
     * Same bit that ObjectStrackController checks to stop tracking after a start or an update.
     */
    public static int TRACK_FAILED = 0x0400; //tracking failure
    public static int TRACKER_TERMINATED = 0x0800; //Tracker has been terminated
    public static int TRACKER_NEED_RESET = 0x1000; //Tracker needs to reset
    public static int TRACKER_BUSY = 0x2000; //Tracker busy
}
