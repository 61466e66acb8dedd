/*
 * Collects small app helpers: a Wi-Fi enabled check, an hh:mm:ss formatter, one-shot playback of
 * raw sound resources, quote handling for names, and lookup of three storage folders that fall
 * back to the app's internal files directory when external media is not mounted. The three
 * get…Permissions methods check the two storage permissions first. They return the folder only
 * when access is already granted; otherwise they start an asynchronous request and return null.
 * The outcome of that request reaches onRequestPermissionsResult on an instance that wraps an
 * Activity, and that method rebuilds the matching folder.
 */
package com.telnevia.edit.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnevia.edit.R;
import com.snail.commons.utils.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Only the permission callback needs an instance, because it uses the stored Activity; every other
 * member is static and can be called without constructing this class.
 */
public class ViUtility implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * The three request codes are distinct so the callback can tell which folder to rebuild once
     * the user answers the permission dialog.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_LOCAL = 1;
    private static final int REQUEST_EXTERNAL_STORAGE_DCIM = 2;
    private static final int REQUEST_EXTERNAL_STORAGE_COMPILE = 3;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Activity activity = null;
    public static final String TAG = "ViUtility";

    // 声音
    public static final int SOUND_CAMERA_CLICK = R.raw.sound_camera_click;
    /**
     * Raw resource ids intended for playSound, which turns an id into an android.resource URI.
     */
    public static final int SOUND_VIDEO_RECORD = R.raw.sound_video_record;

    /**
     * The Activity kept here is used only by onRequestPermissionsResult, both to rebuild folders
     * and to show the refusal toast.
     */
    public ViUtility(Activity activity) {
        this.activity = activity;
    }

    /**
     * check wifi available
     */
    public static boolean isDeviceAvailable(Context activity) {
        // The result reports only whether the Wi-Fi radio is switched on, not whether a network is
        // joined; a disabled radio is logged under the caller's class name.
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        boolean dret = wifiManager.isWifiEnabled();
        if (!dret) {
            Log.e(activity.getClass().getSimpleName(), "isDeviceAvailable() WIFI Disabled");
            return false;
        }

        return true;
    }

    /**
     * Time to string
     */
    public static String time2String(int seconds) {
        // Splits a second count into fields, e.g. 3725 gives hour 1, (3725 % 3600) / 60 = 2
        // minutes and 3725 % 60 = 5 seconds, formatted as "01:02:05"; hours above 99 simply print
        // with more digits.
        int hour = seconds / 3600;
        int min = (seconds % 3600) / 60;
        int sec = seconds % 60;
        return String.format("%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * Starts a separate thread on each call, so overlapping calls play at the same time and the
     * blocking prepare() never runs on the caller's thread.
     */
    public static void playSound(Context context, int id) {
        final int playId = id;
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                final MediaPlayer mediaPlayer = new MediaPlayer();
                // Each player releases itself when playback ends, so the caller holds no reference
                // and has nothing to clean up.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                // The resource id is formatted as a decimal number after the package name, which
                // is the android.resource URI form MediaPlayer can open through the given Context.
                String fmt = "android.resource://%s/%d";
                String uriString = String.format(fmt, context.getPackageName(), playId);
                try {
                    mediaPlayer.setDataSource(context, Uri.parse(uriString));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the data source cannot be opened or prepared, the player is released
                    // here, because the completion listener would never fire.
                    mediaPlayer.release();
                }

            }
        };

        thread.start();
    }

    /**
     * Removes one pair of surrounding double quotes, e.g. "\"Cam\"" becomes "Cam"; unquoted text
     * comes back unchanged and null passes through as null.
     */
    public static String removeDoubleQuote(String hotspotName) {
        if (hotspotName == null) {
            return null;
        }
        if (hotspotName.startsWith("\"") && hotspotName.endsWith("\"")) {
            hotspotName = hotspotName.substring(1, hotspotName.length() - 1);
        }
        return hotspotName;
    }

    /**
     * Inverse of removeDoubleQuote: "Cam" becomes "\"Cam\"", while text that already starts and
     * ends with a quote is returned as is, so repeated calls never stack quotes.
     */
    public static String doubleQuote(String name) {
        if (name == null) {
            return null;
        }
        if (name.startsWith("\"") && name.endsWith("\"")) {
            return name;
        }
        return String.format("\"%s\"", name);
    }

    // 获取本地存储路径
    public static File getLocalDataPath(Activity activity) {
        File dataPath;
        String exStorageState = Environment.getExternalStorageState();
        ViLogUtils.d(TAG, "exStorageState" + exStorageState);
        // External storage is used only when its state is exactly MEDIA_MOUNTED; any other state,
        // including read-only, falls back to the internal files directory.
        if (exStorageState.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            ViLogUtils.d(TAG, "path:" + path);
            // mkdir creates just this one level, which is enough because the parent is the
            // external storage root.
            dataPath = new File(path, "FeiyuOn");
            Logger.d(TAG, "dataPath.exists:" + dataPath.exists());
            if (!dataPath.exists())
                dataPath.mkdir();
        } else
            dataPath = activity.getFilesDir();
        Log.i(TAG, "dataPath:" + dataPath.getAbsolutePath());
        return dataPath;
    }

    // 获得SD卡路径
    public static File getDCIMPath(Activity activity) {
        File DCIMPath;
        String exStorageState = Environment.getExternalStorageState();
        ViLogUtils.d(TAG, "exStorageState" + exStorageState);
        // Despite the method's name, the mounted branch returns the external storage root itself
        // rather than a DCIM subfolder.
        if (exStorageState.equals(Environment.MEDIA_MOUNTED))
            DCIMPath = Environment.getExternalStorageDirectory();
        else
            DCIMPath = activity.getFilesDir();
        Log.i(TAG, "getDCIMPath:" + DCIMPath.getAbsolutePath());
        return DCIMPath;
    }

    public static File getCompilePath(Activity activity) {
        File compilePath;
        String exStorageState = Environment.getExternalStorageState();
        ViLogUtils.d(TAG, "exStorageState" + exStorageState);
        if (exStorageState.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            // The path is three levels deep, so mkdirs is needed to create any missing parents as
            // well.
            compilePath = new File(path, "DCIM/FeiyuOn/compile");
            Logger.d(TAG, "compilePath.exists:" + compilePath.exists());
            if (!compilePath.exists())
                compilePath.mkdirs();
        } else
            compilePath = activity.getFilesDir();
        Log.i(TAG, "compilePath:" + compilePath.getAbsolutePath());
        return compilePath;
    }

    // 获取权限
    // 获取本地存储路径权限
    public static File getLocalPermissions(Activity activity) {
        File dataPath = null;
        // Runtime permissions exist only from Android 6.0 (M); on older versions the storage
        // permissions are granted at install, so the folder is returned directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If either permission is missing, both are requested together and null is returned;
            // callers must handle null and expect the folder to be built later in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so this call returns before the user answers;
                // REQUEST_EXTERNAL_STORAGE_LOCAL routes the answer back to getLocalDataPath.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},    // 申请多个权限
                        REQUEST_EXTERNAL_STORAGE_LOCAL);
            } else {
                // 已经拥有当前权限 执行操作
                dataPath = getLocalDataPath(activity);
            }
        } else {
            dataPath = getLocalDataPath(activity);
        }
        return dataPath;
    }

    // 获取SD卡路径权限
    public static File getDCIMPermissions(Activity activity) {
        // 验证权限
        File DCIMPath = null;
        // Same gate as getLocalPermissions, but with the DCIM request code, so a later grant
        // rebuilds the external storage root path instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},    // 申请多个权限
                        REQUEST_EXTERNAL_STORAGE_DCIM);
            } else {
                // 已经拥有当前权限 执行操作
                DCIMPath = getDCIMPath(activity);
            }
        } else {
            DCIMPath = getDCIMPath(activity);
        }
        return DCIMPath;
    }

    // 获取合成文件路径权限
    public static File getCompilePermissions(Activity activity) {
        File compilePath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The compile request code makes the callback call getCompilePath, which creates
                // the nested compile folder once access is granted.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_EXTERNAL_STORAGE_COMPILE);
            } else {
                compilePath = getCompilePath(activity);
            }
        } else {
            compilePath = getCompilePath(activity);
        }
        return compilePath;
    }

    // 请求权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        ViLogUtils.d(TAG, "onRequestPermissionsResult:");
        ViLogUtils.d(TAG, "requestCode:" + requestCode);
        // Each case repeats the same logic for its own folder; a request code not listed here is
        // ignored.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_LOCAL:
                if (grantResults.length >= 1) {
                    // Index 0 holds the WRITE result because WRITE_EXTERNAL_STORAGE is listed
                    // first in every request array above; READ is not checked separately.
                    int writeResult = grantResults[0];
                    ViLogUtils.d(TAG, "grantResults[0]=" + grantResults[0] + "grantResults[1]" + grantResults[1]);
                    boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;
                    if (writeGranted) {
                        // Called for its side effect of creating the folder; the returned File is
                        // not handed to the original caller, who must ask again.
                        getLocalDataPath(activity);
                    } else {
                        ViToastUtils.showToast(activity, "未开启读写SD卡权限,请开启权限后再操作!");
                    }
                }
                break;
            case REQUEST_EXTERNAL_STORAGE_DCIM:
                if (grantResults.length >= 1) {
                    int writeResult = grantResults[0];
                    ViLogUtils.d(TAG, "grantResults[0]=" + grantResults[0] + "grantResults[1]" + grantResults[1]);
                    boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;
                    if (writeGranted) {
                        getDCIMPath(activity);
                    } else {
                        ViToastUtils.showToast(activity, "未开启读写SD卡权限,请开启权限后再操作!");
                    }
                }
                break;
            case REQUEST_EXTERNAL_STORAGE_COMPILE:
                if (grantResults.length >= 1) {
                    int writeResult = grantResults[0];
                    boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;
                    if (writeGranted) {
                        getCompilePath(activity);
                    } else {
                        ViToastUtils.showToast(activity, "未开启读写SD卡权限,请开启权限后再操作!");
                    }
                }
                break;
        }
    }
}
