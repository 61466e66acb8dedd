/*
 * Abstract bridge to the fystitcher native library, which is loaded when the class is initialised.
 * Subclasses drive stitching through the protected native methods for start, per-frame input and
 * stop. For each camera frame they pass its size, stride, a FORMAT value and gyro yaw, pitch and
 * roll. Subclasses must implement jniStateChange, which takes an int state.
 */
package com.telnevia.jni.panorama;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * 拼接相机数据
 */
public abstract class Panorama {

    static {
        System.loadLibrary("fystitcher");
    }

    public static final int FORMAT_YUV_RGB = 0;
    public static final int FORMAT_YUV_BGR = 1;
    public static final int FORMAT_RGB = 2;

    /**
     * 授权
     */
    public static native boolean authorize(@NonNull Context context, String authKey);

    /**
     * 开始拼接，输入相机数据源
     */
    protected native int stitcherStart(String profilePath, boolean bGimbalCtrl, int rotateState);

    /**
     * 填充相机数据，送出拼接
     */
    protected native int stitcherHasCameraFrameData(
            int camID,
            byte[] frameData,
            int width,
            int height,
            int bitraStride,
            int format,
            float gyroYaw,
            float gyroPitch,
            float gyroRoll,
            String ttag
    );

    protected native int stitcherStop(boolean bPostLenCheck);

    protected native Bitmap convertCamera2FrameData(int camID, Bitmap.Config config);

    public abstract void jniStateChange(int state);

}
