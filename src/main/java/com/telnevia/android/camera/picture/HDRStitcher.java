package com.telnevia.android.camera.picture;

import android.graphics.Bitmap;

/**
 * Static entry points into the native HDR merger; images are pushed first and the merged result is
 * read back with getMergedBitmap.
 */
public class HDRStitcher {

    static {
        // The native methods below cannot be called until this library is loaded, so loading
        // happens once when the class is first used.
        System.loadLibrary("hdrstitcher");
    }

    /**
     * 传图像数据到so库
     * @param data      图像data byte[]
     * @param w         图像width
     * @param h         图像height
     */
    public static native void pushImage(byte[] data, int w, int h);

    /**
     * 图片文件
     * @param filePath  文件路径
     */
    public static native void pushImageFile(String filePath);

    /**
     * 传递JPEG数据
     * @param data    相机数据data byte[]
     * @param w         相机图像width
     * @param h         相机图像height
     */
    public static native void pushJPEG(byte[] data, int w, int h);

    /**
     * 获取融合后Bitmap
     * @param cfg       Bitmap配置
     * @return 融合后的Bitmap
     */
    public static native Bitmap getMergedBitmap(Bitmap.Config cfg);

    /**
     * 按曝光添加图像
     * @param configPath
     * @param expoIdx
     * @param galleryIdx
     */
    public static native void addImageWithExposure(String configPath, int expoIdx, int galleryIdx);
}
