/*
 * Feeds camera frames to a panorama stitcher. An RGBA ImageReader delivers frames on a background
 * HandlerThread, and for each frame the first plane's bytes plus stride, padding and size are
 * offered to the IPanoStitcher. runStitcher is then called on the same thread before the image is
 * closed. setSize rebuilds the reader when the size changes and must run before getSurface.
 * release defers closing the reader and stopping the thread to the next frame callback.
 */
package com.telnevia.android.camera.picture;

import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.telnevia.android.camera.widget.IPanoStitcher;

import java.nio.ByteBuffer;

public class PanoramaController {

    private static final String TAG = "PanoramaController";
    public static final int DEF_WIDTH = 1280;
    public static final int DEF_HEIGHT = 720;

    private boolean isPreRecycle;
    private IPanoStitcher panoStitcher;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private ImageReader mImageReader;
    private int width, height;
    private byte[] mPixelData;

    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = mImageReader.acquireLatestImage();
            if (image != null) {
                int w = image.getWidth();
                int h = image.getHeight();
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                int rowPadding = rowStride - pixelStride * w;
                // offer comes before runStitcher. The single image buffer stays held until
                // stitching returns, so a slow stitch holds back the next frame.
                panoStitcher.offer(data, pixelStride, rowPadding, w, h);
                //run
                panoStitcher.runStitcher();
                image.close();
            }
            //回收
            if (isPreRecycle) {
                doRecycle();
            }
        }
    };

    public PanoramaController(IPanoStitcher panoStitcher) {
        this.panoStitcher = panoStitcher;
    }

    /**
     * 设置宽高
     *
     * @param w
     * @param h
     */
    public void setSize(int w, int h) {
        if (width != w || height != h) {
            if (mImageReader != null) {
                // discardFreeBuffers exists only from API 28; on older versions the reader is just
                // closed.
                if (Build.VERSION.SDK_INT >= 28) {
                    mImageReader.discardFreeBuffers();
                }
                mImageReader.close();
            }
            // The thread is started before the listener is set, so mBackgroundHandler is ready
            // when the listener is attached to it.
            startBackgroundThread();
            mImageReader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 1);
            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
            width = w;
            height = h;
            mPixelData = new byte[width * height * 3];
        }
    }

    /**
     * Width and height are the size last applied by setSize, or 0 before any call.
     */
    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }

    public Surface getSurface() {
        return mImageReader.getSurface();
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("Panorama Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            try {
                // doRecycle runs on the background thread, and a thread joining itself would wait
                // forever, so the join is skipped there. The references are still cleared.
                if (Thread.currentThread() != mBackgroundThread) mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 准备回收
     */
    public void release() {
        // Only sets the flag; the actual close happens in the next frame callback.
        isPreRecycle = true;
    }

    private void doRecycle() {
        if (Build.VERSION.SDK_INT >= 28) {
            mImageReader.discardFreeBuffers();
        }
        mImageReader.close();
        stopBackgroundThread();
    }

}
