/*
 * Static camera-module helpers whose only shared mutable state is the screen size fields. Folder
 * getters first resolve a root: the public DCIM album, the app's last available external files
 * folder, or the cache folder. They then create the named subfolder on demand. Bitmap helpers
 * return bitmaps derived from their input, and the remaining helpers read system services or Build
 * fields, with model flags fixed when the class loads.
 */
package com.telnevia.android.camera.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.telnevia.android.camera.R;
import com.snail.commons.utils.Logger;

import java.io.File;

/**
 * 相机模块的文件目录、屏幕尺寸、机型判断与图片小工具
 */
public class FileUtils {
    /**
     * 屏幕宽高(像素)
     */
    public static int width = Resources.getSystem().getDisplayMetrics().widthPixels;
    /**
     * Set once at class load from the system display metrics; nothing in this class updates them
     * on rotation, and comp1 reads height.
     */
    public static int height = Resources.getSystem().getDisplayMetrics().heightPixels;

    // 机型
    public static final boolean IS_MI_8 = "MI 8".equalsIgnoreCase(Build.MODEL);
    public static final boolean IS_VIVO = "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    public static final boolean IS_OPPO = "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    public static final boolean IS_ONEPLUS = "OnePlus".equalsIgnoreCase(Build.MANUFACTURER);
    public static final boolean IS_HUAWEI = "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    public static final boolean IS_SAMSUNG_N8 = Build.MODEL != null && Build.MODEL.startsWith("SM-N950");
    public static final boolean IS_OE106 = "OE106".equalsIgnoreCase(Build.MODEL);
    public static final boolean IS_NOTE3 = Build.MODEL != null && Build.MODEL.startsWith("SM-N900");

    private static final String ALBUM = "GimbalCamera";

    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel: 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 统计事件, 这里只写日志
     */
    public static void eventToMobclickAgent(String cls, String type, String method, String msg) {
        // Logged at error level as "type method: msg" under the cls tag.
        Logger.e(cls, type + " " + method + ": " + msg);
    }

    /**
     * Creates the folder and any missing parents; the same File is returned whether or not mkdirs
     * succeeds.
     */
    private static File dir(File parent, String name) {
        File file = new File(parent, name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private static File publicDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ALBUM);
    }

    /**
     * 外置 SD 卡上的应用目录, 没有 SD 卡时为内置存储
     */
    private static File sdDir(Context context) {
        // The primary volume comes first and removable ones after, with null for any that is
        // unavailable, so walking from the end picks the last usable one.
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = dirs.length - 1; i >= 0; i--) {
            if (dirs[i] != null) {
                return dirs[i];
            }
        }
        // Reached only when every entry is null or the array is empty.
        return publicDir();
    }

    public static File getVideoDir(Context context) {
        // The context is not used; the folder sits in the album folder under public DCIM.
        return dir(publicDir(), "Video");
    }

    public static File getVideoSDDir(Context context) {
        return dir(sdDir(context), "Video");
    }

    public static File getPhotoDir(Context context) {
        return dir(publicDir(), "Photo");
    }

    public static File getPhotoSDDir(Context context) {
        return dir(sdDir(context), "Photo");
    }

    public static File getPanoDir(Context context) {
        return dir(publicDir(), "Panorama");
    }

    public static File getPanoSDDir(Context context) {
        return dir(sdDir(context), "Panorama");
    }

    public static String getPanoTempDir(Context context) {
        // Kept in the app's cache folder and returned as an absolute path string, unlike the other
        // getters.
        return dir(context.getCacheDir(), "pano").getAbsolutePath();
    }

    public static String getWaterText(Context context) {
        // A null context gives an empty string instead of a resource lookup.
        return context == null ? "" : context.getString(R.string.camera_water_text);
    }

    /**
     * 右下角加水印文字
     */
    public static Bitmap addWaterMark(Bitmap src, String text) {
        if (src == null) {
            return null;
        }
        // Draws on a mutable ARGB_8888 copy, so the source bitmap stays untouched.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
        // Text size and margin scale with width. A 3000-pixel-wide image gets 100-pixel text,
        // placed 100 pixels from the right edge with its baseline 100 pixels above the bottom.
        paint.setTextSize(result.getWidth() / 30f);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        float margin = paint.getTextSize();
        canvas.drawText(text, result.getWidth() - paint.measureText(text) - margin, result.getHeight() - margin, paint);
        return result;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // With degree 0, createBitmap may return the source itself, so callers should not recycle
        // the source without checking.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 缩小到屏幕高度的 1/8, 用于全景预览条
     */
    public static Bitmap comp1(Bitmap bitmap) {
        if (bitmap == null || bitmap.getHeight() == 0) {
            return null;
        }
        // The target height is an eighth of the screen height, and the width keeps the aspect
        // ratio. A height of 2400 gives h = 300, so a 4000 by 1000 bitmap scales to 1200 by 300;
        // both sides are at least 1.
        int h = Math.max(1, height / 8);
        int w = Math.max(1, bitmap.getWidth() * h / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static boolean isSilentMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate and silent ringer modes both count as silent; a missing service counts as not
        // silent.
        return audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * 前置摄像头不支持自动对焦
     */
    public static boolean isCameraFrontNoAf(Context context) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            // Only the first front-facing camera found decides the result. With none, or on any
            // exception, the answer is false.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics c = manager.getCameraCharacteristics(id);
                Integer facing = c.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    Float minFocus = c.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                    // A minimum focus distance of 0 means a fixed-focus lens; a missing value is
                    // treated the same way.
                    return minFocus == null || minFocus == 0f;
                }
            }
        } catch (Exception e) {
            Logger.e("FileUtils", "isCameraFrontNoAf " + e.getMessage());
        }
        return false;
    }
}
