/*
 * Tracks an object across camera frames. Frames arrive as RGBA images on an ImageReader surface,
 * and the first plane's bytes go to the native tracker on a background HandlerThread.
 * setTrackedRect arms a start on the next frame. Later frames update the track until a result
 * carries the TRACK_FAILED bit, and each result is passed to the CallBack. setSize must run before
 * getSurface. release only sets a flag, so teardown happens inside the next frame callback on the
 * background thread.
 */
package com.telnevia.android.camera.picture;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;

import com.telnevia.android.camera.utils.FileUtils;
import com.telnevia.jni.objtrack.ObjTrackNative;
import com.snail.commons.utils.Logger;

import java.nio.ByteBuffer;

/**
 * 物体跟踪控制器
 */
public class ObjectStrackController {

    private static final String TAG = "ObjectStrackController";
    /**
     * Same bit as TrackResultFlags.TRACK_FAILED; it is tested against both the start result and
     * the update flag.
     */
    private static final int TRACK_FAILED = 0x400;
    public static final int DEF_WIDTH = 720;
    /**
     * When FileUtils.IS_NOTE3 is true, 720 x 960 gives a 3:4 frame; otherwise 720 x 1280 gives
     * 9:16.
     */
    public static final int DEF_HEIGHT = FileUtils.IS_NOTE3 ? 960 : 1280;    //note3用4：3

    /**
     * Set by release and checked after every frame callback, including callbacks where no image
     * could be acquired.
     */
    private boolean isPreRecycle;
    /**
     * True after a start result without the failure bit and until an update reports failure; while
     * it is true, frames go to trackerUpdate.
     */
    private boolean preTracking;
    /**
     * Armed by setTrackedRect and cleared once trackerStart has run. A frame dropped while a
     * finger is down leaves it armed.
     */
    private boolean firstTrackFrame;
    private int trackX, trackY, trackW, trackH;

    private CallBack callBack;
    private Context context;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private ImageReader mImageReader;
    private int width, height;
    private byte[] mPixelData;

    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // The reader holds at most one image, so the image must be closed before the next
            // frame can be acquired.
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
                objectTracking(w, h, data, pixelStride, rowPadding);
                image.close();
            }
            //回收
            if (isPreRecycle) {
                doRecycler();
            }
        }
    };

    public ObjectStrackController(Context context, CallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * 设置大小
     *
     * @param w
     * @param h
     */
    public void setSize(int w, int h) {
        // The reader is rebuilt only when the size changes. Repeating the same size keeps the
        // current reader, thread and surface.
        if (width != w || height != h) {
            if (mImageReader != null) {
                mImageReader.close();
            }
            mImageReader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 1);
            startBackgroundThread();
            isPreRecycle = false;
            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
            width = w;
            height = h;
            mPixelData = new byte[width * height * 3];
        }
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("Object tracking Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely lets queued messages finish, and join waits for the thread to end before
            // the references are cleared, unless called on that thread itself.
            mBackgroundThread.quitSafely();
            try {
                if (Thread.currentThread() != mBackgroundThread) {
                    mBackgroundThread.join();
                }
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置跟踪选框
     *
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public void setTrackedRect(int x, int y, int w, int h) {
        trackX = x;
        trackY = y;
        trackW = w;
        trackH = h;
        firstTrackFrame = true;
    }

    /**
     * Throws if setSize has not yet created the reader.
     */
    public Surface getSurface() {
        return mImageReader.getSurface();
    }

    /**
     * Nothing is closed here. The reader and thread are released after the next frame arrives, so
     * if no further frame comes they stay open.
     */
    public void release() {
        isPreRecycle = true;
    }

    private void doRecycler() {
        mImageReader.close();
        stopBackgroundThread();
        preTracking = false;
        firstTrackFrame = false;
    }

    /**
     * 首帧开始跟踪，之后更新跟踪结果
     *
     * @param w
     * @param h
     * @param data
     * @param pixelStride
     * @param rowPadding
     */
    private void objectTracking(int w, int h, byte[] data, int pixelStride, int rowPadding) {
        // While the finger is down, each frame is dropped without starting or updating the
        // tracker.
        if (callBack.ObjectTrackFingerIsDown()) {
            return;
        }
        if (firstTrackFrame) {
            // Authorization is tried with the first key, then the second, and only the outcome is
            // logged. trackerStart runs either way.
            if (ObjTrackNative.authorize(context, "YOUR_OBJTRACK_LICENSE_KEY_1")) {
                Logger.e("CameraFragment", "物体跟踪库授权成功");
            } else if (ObjTrackNative.authorize(context,  "YOUR_OBJTRACK_LICENSE_KEY_2"))  {
                Logger.e("CameraFragment", "物体跟踪库授权成功");
            } else {
                Logger.e("CameraFragment", "物体跟踪库授权失败");
            }
            long now = SystemClock.elapsedRealtime();
            // Passes the selection rectangle together with the stride and padding, so the native
            // side can walk the padded rows of data.
            int result = ObjTrackNative.trackerStart(2, w, h, data, trackX, trackY, trackW, trackH, pixelStride, rowPadding);
            Logger.e(TAG, String.format("trackerStart %d", SystemClock.elapsedRealtime() - now));
            // Tracking continues unless the failure bit is set. For example, a result of 0x0401
            // contains 0x0400, so preTracking becomes false.
            preTracking = (result & TRACK_FAILED) != TRACK_FAILED;
            callBack.onObjectTrackStartResult(result);
            firstTrackFrame = false;
        } else if (preTracking) {
            updating = true;
            long now = SystemClock.elapsedRealtime();
            // The returned array holds x, y, w, h at indices 0 to 3 and the result flag at index
            // 4.
            int[] results = ObjTrackNative.trackerUpdate(2, w, h, data, pixelStride, rowPadding);
            int flag = results[4];
            Logger.e(TAG, String.format("trackerUpdate %d", SystemClock.elapsedRealtime() - now));
            callBack.onObjectTrackUpdasteResult(results[0], results[1], results[2], results[3], flag);
            // After a failure, frames are ignored until setTrackedRect arms a new start.
            if ((flag & TRACK_FAILED) == TRACK_FAILED) {
                preTracking = false;
            }
            updating = false;
        }
    }

    /**
     * Written on the background thread; it is true only while trackerUpdate and its callback are
     * running.
     */
    private boolean updating = false;

    public boolean isUpdating() {
        return updating;
    }

    /**
     * All three methods are called on the background tracking thread, from inside the frame
     * callback.
     */
    public interface CallBack {
        void onObjectTrackStartResult(int result);

        void onObjectTrackUpdasteResult(int x, int y, int w, int h, int result);

        boolean ObjectTrackFingerIsDown();
    }
}
