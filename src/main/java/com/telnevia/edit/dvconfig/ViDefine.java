/*
 * Shared int and String constants for file operations, dialogs, progress stages, Wi-Fi status,
 * download settings and file suffixes, plus one lock object.
 */
package com.telnevia.edit.dvconfig;

public class ViDefine {

    public static final int RELOAD_OP = 1;
    public static final int RENAME_OP = 2;
    public static final int SKIP_OP = 3;

    /**
     * Values repeat across groups: TYPE_DOWNLOAD_PHOTO equals TYPE_NO_NULL and TYPE_DOWNLOAD_VIDEO
     * equals TYPE_DELETE, so compare a value only against its own group.
     */
    public static final int TYPE_NO_NULL = 0;
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_DOWNLOAD = 3;
    public static final int TYPE_DOWNLOAD_PHOTO = 0;
    public static final int TYPE_DOWNLOAD_VIDEO = 1;

    public static final int DLG_FOR_DELETE_CONFIRM = 3;
    public static final int DLG_FOR_PROGRESS_PATH_LIST = 4;
    public static final int DLG_FOR_DOWNLOAD_EXCEPTION = 5;
    public static final int PROGRESS_DELETE = 1;
    public static final int PROGRESS_DOWNLOAD = 2;
    public static final int PROGRESS_DELETE_SWITCH = 3;
    public static final int PROGRESS_DELETE_BUST = 4;
    public static final int PROGRESS_DOWNLOAD_SWITCH = 5;
    public static final int PROGRESS_DOWNLOAD_BUST = 6;
    public static final int PREVIEW_GET_FILE_LIST = 7;
    /**
     * The three negative values are failure codes; WIFI_CONNECT and OPERATE_WIFI_CONNECT share the
     * value 2.
     */
    public static final int WIFI_NO_CONFIG = -1;
    public static final int WIFI_NO_SCAN = -2;
    public static final int WIFI_NO_SSID = -3;
    public static final int WIFI_CONNECT = 2;
    public static final int OPERATE_WIFI_CONNECT = 2;

    public static final int DOUBLE_CLICK_TIME = 350;//双击间隔时间350ms
    public static final String DOWNLOAD_PATH = "DCIM/VICam";
    public static final String CHACH_PATH = "cache";
    public static final String DV_NETWORK_PREFIX = "3516A";
    public static final String DV_NETWORK_PREFIX2 = "himc";

    //download file socket connect timeout
    //mills
    public static final int DOWNLOAD_CONNECT_TIMEOUT = 5000;
    //mills
    public static final int DOWNLOAD_READ_TIMEOUT = 6000;

    /**
     * A single static object that serves only as a monitor; locking works only if every user
     * synchronizes on this same instance.
     */
    public static final Object mFileListLock = new Object();

    /**
     * Suffix case differs: the first three are upper-case and MP4 is lower-case, so a
     * case-sensitive match misses names in the other case.
     */
    public static final String FILE_SUFIX_JPG                   = ".JPG";
    public static final String FILE_SUFIX_THM                   = ".THM";
    public static final String FILE_SUFIX_LRV                   = ".LRV";
    public static final String FILE_SUFIX_MP4                   = ".mp4";
}
