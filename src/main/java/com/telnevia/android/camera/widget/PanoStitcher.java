/*
 * Runs a panorama capture session. It keeps the latest camera frame handed in through offer and
 * tracks the device's yaw from the gyroscope or, if there is none, from the accelerometer and
 * magnetic field. Each time the yaw moves 7 degrees or more, it pushes that frame to the inherited
 * native stitcher. start registers the sensors and opens a native session that writes to a
 * timestamped JPEG path; runStitcher or runStitcherForAuto is then called once per frame; stop
 * unregisters the sensors and closes the session. Native state codes arrive in jniStateChange and
 * are reposted to a main-looper Handler, which shows or dismisses the stitching dialog, clears the
 * preview and notifies the OnPanoListener.
 */
package com.telnevia.android.camera.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telnevia.android.camera.R;
import com.telnevia.android.camera.StitchingPanoramaPhotoDialog;
import com.telnevia.android.camera.utils.FileUtils;
import com.telnevia.basic.util.UtilsKt;
import com.telnevia.jni.panorama.Panorama;
import com.snail.commons.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * The stitcherStart, stitcherStop, stitcherHasCameraFrameData and convertCamera2FrameData calls
 * used below are inherited from Panorama, and the SensorEventListener callbacks feed the yaw that
 * decides when frames are captured.
 */
public class PanoStitcher extends Panorama implements SensorEventListener, IPanoStitcher {
    private static final String TAG = "PanoStitcher";
    private static final int PANO_ING = 99;//正在合成
    /**
     * PANO_STOP has the value 1, the same as ERROR_CODE_SUCCESS_WITH_INTERRUPT. jniStateChange
     * turns that native code into ERROR_CODE_SUCCESS before posting, so the Handler's case 1 only
     * runs when the preview listener asks to stop.
     */
    private static final int PANO_STOP = 1;
    private static final int ERROR_CODE_SUCCESS_WITH_INTERRUPT = 1; //部分拼接，合成成功
    private static final int ERROR_CODE_FAILD_WITH_INTERRUPT = 2; //部分拼接,合成失败
    private static final int ERROR_CODE_FAILD = 3;//合成失败
    private static final int ERROR_CODE_START_STITCHING = 4;//开始合成
    private static final int MAX_PICTURE_NUMBER = 8;
    /**
     * Static, so it is shared by every instance; runStitcherForAuto clears it after each capture,
     * so one true value yields at most one frame.
     */
    public static boolean takePanoPic = false; //是否进行拍摄全景照片

    private static final int ERROR_CODE_SUCCESS = 0; //全部拼接，合成成功
    /**
     * Sensor timestamps are in nanoseconds; two events 20,000,000 ns apart give dt = 0.02 s.
     */
    private static final float NS2S = 1 / 1000000000f;

    /**
     * Second resolution, so two sessions started within the same second get the same file name.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MMdd_HHmmss");
    private boolean isStart = false;
    Bitmap bm = null;
    /**
     * Yaw at the last captured frame. A value of 0 means it is not set yet, so the call after the
     * first frame only records the current yaw.
     */
    float initialYawAngle = 0f;
    long getParamsTime = 0;

    boolean isGyroscope = true;
    Bitmap temp = null;
    private Bitmap map;
    private ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(1);

    private float[] magneticFieldValues = new float[3];
    private float[] accelerometerValues = new float[3];
    private float[] magneticFieldValues1 = new float[3];

    private float currentYawAngle = 0f;
    private int previewWidth = 1280;
    private int previewHeight = 720;
    private String panoramaImagePath = "";

    private int panoResolution = 1;

    /**
     * Stays true until the first move of more than 6 degrees fixes sign_flag.
     */
    private boolean isSecFrame = true;
    private boolean isFirstFrame = true;
    /**
     * Stays 0 until set, then holds +1 or -1.
     */
    private float sign_flag = 0; // sign of the yaw direction
    private boolean sudden_change = false;

    /**
     * Counts captured frames since the last preview update and is reset when it reaches 3.
     */
    private int blank_flag = 0;

    String panoDir;

    private OnPanoListener listener;
    StitchingPanoramaPhotoDialog mStitchingPanoramaPhotoDialog;
    /**
     * Index of the captured frame, passed to convertCamera2FrameData when building the preview
     * bitmap.
     */
    private int _count = 0;

    /**
     * With 1, the gyroscope path stops the session after more than 180 degrees of turn; any other
     * value stops it after more than 360.
     */
    private int maxAngle = 3;

    /**
     * 全屏 普通 显示窗口
     * 图片显示区域
     */
    private PanoPreviewListener mPanoPreviewListener;

    /**
     * init must run here because it builds the Handler and sets panoDir, both of which start
     * relies on.
     */
    public PanoStitcher(Context context, int maxAngle) {
        this.context = context;
        this.maxAngle = maxAngle;
        init();
    }

    @Override
    public void setPanoPreviewListener(PanoPreviewListener mPanoPreviewListener) {
        this.mPanoPreviewListener = mPanoPreviewListener;
    }

    public void setPanoDir(String panoDir) {
        this.panoDir = panoDir;
    }

    /**
     * Latest frame and its layout from offer. The array is kept by reference, not copied, and is
     * read later by takeSnapshotToJNI.
     */
    private byte[] mData;
    private byte[] y;
    private byte[] u;
    private byte[] v;
    private int pixelStride;
    private int rowPadding;
    private int frameWidth;
    private int frameHeight;


    @Override
    public void offer(byte[] data, int pixelS, int rowPaddingT, int imageWidth, int imageHeight) {
        // A null frame is ignored, so the previous frame and its layout stay in use.
        if (data == null) {
            return;
        }
        mData = data;
        pixelStride = pixelS;
        rowPadding = rowPaddingT;
        frameWidth = imageWidth;
        frameHeight = imageHeight;
    }

    @Override
    public boolean isStart() {
        return isStart;
    }

    // ------------------------------------------------------------------
    private SensorManager sensorManager;
    private Sensor orientationSensor;
    private Sensor orientationSensor1;
    private Sensor accelerometerSensor;
    private Context context;

    private int yawSpeed;

    /**
     * Yaw at the first gyroscope event of a session; the maxAngle stop limit is measured from it.
     */
    private float tempAngle = 0;//暂时定个0度为起始角度

    /**
     * Reset to true by stop, so the next session takes a fresh tempAngle.
     */
    boolean isFirst = true;

    Handler handler;
    int[] jpegData;
    byte[] jpegDataByte;


    private void init() {
        // Bound to the main looper, so the dialog, toasts and listener callbacks run on the UI
        // thread whichever thread posts the message.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Order on success: dismiss the dialog, clear the preview, report the path,
                    // toast, then media-scan the file so it shows up as an image; onComplete comes
                    // last.
                    case ERROR_CODE_SUCCESS:
                        dismissStitchingPanoDialog();
                        Logger.e(TAG, "合成成功。。。。" + mPanoPreviewListener);
                        if (mPanoPreviewListener != null) {
                            mPanoPreviewListener.clear();
                        }
                        if (listener != null) {
                            listener.onSuccess(panoramaImagePath);
                        }

                        FileUtils.showToast(context, context.getString(R.string.msg_stitching_pano_surrcess));
                        MediaScannerConnection.scanFile(context, new String[]{panoramaImagePath}, new String[]{"image/*"}, null);
                        if (listener != null) {
                            listener.onComplete();
                        }
                        break;
                    case PANO_STOP:
                        Logger.e(TAG, "正在合成中   PANO_STOP。。。。。" + listener);
                        if (listener != null) {
                            listener.onStop();
                        }
                        break;
                    // On failure the listener gets onComplete first; stop(true) then passes delete
                    // to stitcherStop, but only if a session is still active.
                    case ERROR_CODE_FAILD:
                        dismissStitchingPanoDialog();
                        Logger.e(TAG, "合成失败。。。。。" + mPanoPreviewListener);
                        FileUtils.showToast(context, context.getString(R.string.msg_stitching_pano_failed));
                        if (listener != null) {
                            listener.onComplete();
                        }
                        stop(true);
                        if (mPanoPreviewListener != null) {
                            Logger.e(TAG, "合成失败。。。。。已经清空预览图片");
                            mPanoPreviewListener.clear();
                        }

                        break;
                    // Shows the stitching dialog and ends capture with stop(false), which
                    // unregisters the sensors and calls stitcherStop without delete.
                    case ERROR_CODE_START_STITCHING:
                        startStitchingPhoto();
                        stop(false);
                        Logger.e(TAG, "正在合成中 ERROR_CODE_START_STITCHING。。。。。" + mPanoPreviewListener);
                        if (mPanoPreviewListener != null) {
                            mPanoPreviewListener.clear();
                        }
                        if (listener != null) {
                            listener.onComplete();
                        }
                        break;
                    // Shows the dialog and reports onComplete without stopping the session.
                    case PANO_ING:
                        startStitchingPhoto();
                        Logger.e(TAG, "正在合成中   PANO_ING。。。。。" + listener);
                        if (listener != null) {
                            listener.onComplete();
                        }
                        break;
                }

            }
        };

        /**** 拼接算法授权 ****/
        boolean result1 = Panorama.authorize(context, "YOUR_PANORAMA_LICENSE_KEY_1");// 检测拼接算法授权是否成功
        // Tries the first key, then the second; the result only changes what is logged.
        if (result1) {
            Logger.e("AutoPanoStitcher", "全景拼接授权成功");
        } else {
            boolean result2 = Panorama.authorize(context, "YOUR_PANORAMA_LICENSE_KEY_2");// 检测拼接算法授权是否成功
            if (result2) {
                Logger.e("AutoPanoStitcher", "全景拼接授权成功");
            } else {
                Logger.e("AutoPanoStitcher", "全景拼接授权成功");
            }

        }
        // The stored storage choice, which defaults to the built_in_memory string, is compared
        // with the first two entries of picture_path_name. A match on the second entry picks the
        // SD pano dir; anything else picks the internal one.
        String[] pictureDir = context.getResources().getStringArray(R.array.picture_path_name);
        if (pictureDir[0].equals(UtilsKt.getMMKV().decodeString("mmkv_camera_current_storage", context.getString(R.string.built_in_memory)))) {
            panoDir = FileUtils.getPanoDir(context).getAbsolutePath();
        } else if (pictureDir[1].equals(UtilsKt.getMMKV().decodeString("mmkv_camera_current_storage", context.getString(R.string.built_in_memory)))) {
            panoDir = FileUtils.getPanoSDDir(context).getAbsolutePath();
        } else {
            panoDir = FileUtils.getPanoDir(context).getAbsolutePath();
        }

        // Gives a valid path before start runs; start recomputes it with a fresh timestamp.
        panoramaImagePath = panoDir + File.separator + "pano_" + dateFormat.format(new Date()) + ".jpg";

    }

    /**
     * Registers the gyroscope if one exists, otherwise the magnetic field and accelerometer
     * sensors. onSensorChanged then sets isGyroscope from the event type, which picks the branch
     * in runStitcher.
     */
    private void initSensor() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (defaultSensor == null) {// use accelerometer and mageticField sensor
                // replace the gyroscope sensor
                Sensor magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);// 磁力传感器
                Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); // 加速度传感器
                //register the listener
                sensorManager.registerListener(this, magneticFieldSensor,
                        sensorManager.SENSOR_DELAY_UI);

                sensorManager.registerListener(this, accelerometerSensor,
                        sensorManager.SENSOR_DELAY_UI);
            } else {
                // 陀螺仪传感器
                sensorManager.registerListener(this, defaultSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }


    }


    @Override
    public void start() {

        // A second start while running returns here, so sensors are not registered twice and no
        // second native session is opened.
        if (isStart) {

            return;
        }

        isStart = true;
        if (listener != null) {
            listener.onStart();
        }
        initSensor();

        panoramaImagePath = panoDir + File.separator + "pano_" + dateFormat.format(new Date()) + ".jpg";

        // begin stitching
        if (CURRENTROTATION != 0 && CURRENTROTATION != 180) {
            boolean prerotate = true;
            stitcherStart(panoramaImagePath, prerotate, 0);
        } else {
            boolean prerotate = false;
            stitcherStart(panoramaImagePath, prerotate, 0);
        }
        isFirstFrame = true;
        Logger.e(TAG, " panoStitcher.start()------------>");


    }

    /**
     * stitcherStop is only called while a session is active, but the sensor listener is
     * unregistered on every call.
     */
    @Override
    public void stop(boolean delete) {

        if (isStart == true) {
            isFirst = true;
            Logger.e(TAG, " should stop");

            // Clears mData so runStitcher and takeSnapshotToJNI stop sending frames. It also
            // resets isFirstFrame and initialYawAngle so the next session starts with an
            // unconditional first capture.
            stopThread();
            isStart = false;
            // stop the stitching
            stitcherStop(delete);
        }

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

    }

    @Override
    public void takeSnapshotToJNI() {
        // Nothing is sent until offer has delivered a frame.
        if (mData == null) {
            Logger.w(TAG, "frame data is null");
            return;
        }
        // Passes the latest frame with its stride, padding and size, plus the three angle values:
        // integrated radians on the gyroscope path, orientation radians on the fallback path.
        stitcherHasCameraFrameData(2, mData, pixelStride, rowPadding, frameWidth,
                frameHeight, angle[0],angle[1],angle[2], FileUtils.getPanoTempDir(context));
    }

    /**
     * Builds the preview bitmap from the captured frame at index and hands it to the preview
     * listener.
     */
    private void takeSnapshotToPreview(int index) {
        if (!isStart) {
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm = convertCamera2FrameData(index, Bitmap.Config.ARGB_8888);
        if (bm == null) {
            return;
        }

        Matrix m = new Matrix();

        // A taller-than-wide bitmap is rotated -90 degrees.
        if (bm.getWidth() < bm.getHeight()) {
            m.setRotate(-90);
            Logger.e(TAG, "90");
        } else {
            m.setRotate(0);
            Logger.e(TAG, "0");
        }

        // With rotation 0 or 180, setRotate(0) replaces any earlier rotation and the bitmap is
        // halved; a 1280x720 frame becomes 640x360.
        if (UtilsKt.getMMKV().decodeInt("mmkv_camera_current_rotation", 0) == 0 || UtilsKt.getMMKV().decodeInt("mmkv_camera_current_rotation", 0) == 180) {

            m.setRotate(0);
            m.postScale(0.5f, 0.5f); //长和宽放大缩小的比例

        }
        Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);

        // isStart is checked again after the conversion, so a session stopped in the meantime
        // pushes no bitmap.
        if (!isStart) {
            return;
        }

        // A true return from setBitmapResource ends capture: PANO_STOP is posted so the listener
        // gets onStop, and the session stops without delete.
        if (mPanoPreviewListener != null && mPanoPreviewListener.setBitmapResource(bitmap)) {
            handler.sendEmptyMessage(PANO_STOP);
            stop(false);
        }
        try {

            // The bitmap is recycled as soon as setBitmapResource returns, so the preview has to
            // finish with it during that call.
            bitmap.recycle();
            System.gc();
        } catch (Exception e) {


        }

    }

    private void stopThread() {
        mData = null;
        sensorManager.unregisterListener(this);

        isFirstFrame = true;
        initialYawAngle = 0;
    }

    /**
     * Captures one frame per true takePanoPic; _count keeps growing across calls and is not reset
     * here.
     */
    @Override
    public void runStitcherForAuto() {
        if (mData == null) {
            return;
        }
        if (!takePanoPic) {
            return;
        }
        takeSnapshotToJNI();
        takeSnapshotToPreview(_count);

        _count++;

        takePanoPic = false;
    }

    @Override
    public void runStitcher() {

        // Gyroscope path: yaw is integrated and unbounded, so only direction and a 7-degree step
        // are checked.
        if (isGyroscope) {

            // The first frame of a session is captured without any angle check, and the counters
            // and direction state are reset.
            if (isFirstFrame) {

                if (mData == null) {
                    return;
                }

                blank_flag = 0;

                takeSnapshotToJNI();
                _count = 0;
                takeSnapshotToPreview(_count);

                initialYawAngle = 0;
                isFirstFrame = false;
                isSecFrame = true;
                sign_flag = 0;

            } else {

                if (initialYawAngle == 0) {
                    /* This is second frame */
                    initialYawAngle = currentYawAngle;

                } else {
                    // abs divided by the signed difference gives the direction of this move, +1 or
                    // -1. With sign_flag = 1 and a difference of -8, the direction is -1 and |1 -
                    // (-1)| = 2 > 1, so the frame is skipped; a same-direction move gives 0. A
                    // difference of exactly 0 gives NaN, which fails the test, so the frame is not
                    // skipped.
                    float abs = Math.abs(currentYawAngle - initialYawAngle) * 1;//角度差是多少

                    // skip frames taken while turning against the initial direction
                    if (!isSecFrame && Math.abs((sign_flag - abs / (currentYawAngle - initialYawAngle))) > 1) {
                        return;
                    }

                    // The first move past 6 degrees fixes the direction; a difference of +6.5 sets
                    // sign_flag to 1.
                    if (isSecFrame && Math.abs((currentYawAngle - initialYawAngle)) > 6) {
                        sign_flag = (currentYawAngle - initialYawAngle)
                                / Math.abs((currentYawAngle - initialYawAngle));
                        isSecFrame = false;
                    }
                    // With a baseline of 10 and a yaw of 17.2 the difference is 7.2, so a frame is
                    // captured and the baseline becomes 17.2; every third capture also refreshes
                    // the preview.
                    if (Math.abs((currentYawAngle - initialYawAngle)) >= 7) {//每7度拍一张

                        blank_flag++;
                        initialYawAngle = currentYawAngle;

                        takeSnapshotToJNI();
                        _count++;
                        if (blank_flag == 3) {//每3张更新一次预览
                            takeSnapshotToPreview(_count);
                            blank_flag = 0;

                        }


                    }

                }
            }

        } else {

            // Fallback path: yaw is the orientation azimuth, which wraps at plus or minus 180
            // degrees.
            if (isFirstFrame) {

                if (mData == null) {
                    return;
                }

                blank_flag = 0;

                takeSnapshotToJNI();
                _count = 0;
                takeSnapshotToPreview(_count);

                isFirstFrame = false;
                sudden_change = false;
                initialYawAngle = 0;

            } else {

                if (initialYawAngle == 0) {
                    /* This is second frame */
                    initialYawAngle = currentYawAngle;

                } else {

                    float abs = Math.abs(currentYawAngle - initialYawAngle);//角度差是多少
                    // Differences from 7 up to below 180 count as real turns; larger ones are
                    // treated as a wrap across plus or minus 180. A difference of exactly 180 does
                    // nothing.
                    if (abs >= 7 && abs < 180) {//每7度拍一张

                        initialYawAngle = currentYawAngle;
                        blank_flag++;

                        takeSnapshotToJNI();
                        _count++;
                        if (blank_flag == 3) {//每3张更新一次预览

                            takeSnapshotToPreview(_count);
                            blank_flag = 0;

                        }

                    } else if (abs > 180 && !sudden_change) {

                        /* Compensate for the angle jumping across +/-180 degrees */
                        float temp = 180f - Math.abs(initialYawAngle);
                        initialYawAngle = currentYawAngle + (Math.abs(currentYawAngle) / currentYawAngle) * temp;
                        sudden_change = true;

                    }
                }
            }

        }

    }

    /**
     * Gyroscope path: angular rate integrated in radians. Fallback path: overwritten by the
     * orientation radians.
     */
    private float[] angle = new float[3];

    private float[] magneticValues = new float[3];
    private float[] acceleromterValues = new float[3];
    private long timestamp;
    /**
     * Read once at construction; other methods re-read the rotation setting on each call.
     */
    private int CURRENTROTATION = UtilsKt.getMMKV().decodeInt("mmkv_camera_current_rotation", 0);

    /************************************
     * 当传感器感应值改变时的回调函数
     ************************************/
    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first gyroscope event only stores its timestamp. Each later event adds rate times dt
        // per axis; 0.5 rad/s over 0.02 s adds 0.01 rad. The x axis is used as yaw when the
        // rotation setting is not 0 or 180, otherwise the y axis.
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            isGyroscope = true;
            if (timestamp != 0) {
                final float dt = (event.timestamp - timestamp) * NS2S;
                angle[0] += event.values[0] * dt;
                angle[1] += event.values[1] * dt;
                angle[2] += event.values[2] * dt;
                float anglex = (float) Math.toDegrees(angle[0]);
                float angley = (float) Math.toDegrees(angle[1]);
                float anglez = (float) Math.toDegrees(angle[2]);
                if (UtilsKt.getMMKV().decodeInt("mmkv_camera_current_rotation", 0) != 0 && UtilsKt.getMMKV().decodeInt("mmkv_camera_current_rotation", 0) != 180) {
                    currentYawAngle = anglex;
                    if (isFirst) {
                        tempAngle = anglex;
                        isFirst = false;
                    }
                    Logger.e("anoStitcher", "event.values[0] = " + event.values[0] + "   dt  = " + dt);
                    if (maxAngle == 1) {//一圈只检测是不是至少180度
                        if (Math.abs(currentYawAngle - tempAngle) > 180) {
                            stop(false);
                        }

                    } else {
                        if (Math.abs(currentYawAngle - tempAngle) > 360) {
                            stop(false);
                        }
                    }
                } else {
                    currentYawAngle = angley;
                    if (isFirst) {
                        tempAngle = angley;
                        isFirst = false;
                    }
                    Logger.e("anoStitcher", "event.values[0] = " + event.values[0] + "   dt  = " + dt);
                    if (maxAngle == 1) {//一圈只检测是不是至少180度
                        if (Math.abs(currentYawAngle - tempAngle) > 180) {
                            stop(false);
                        }

                    } else {
                        if (Math.abs(currentYawAngle - tempAngle) > 360) {
                            stop(false);
                        }
                    }
                }

            }
            // Stored after integrating, so the next dt is measured from this event.
            timestamp = event.timestamp;
        } else {
            // Each event refreshes only one of the two cached vectors; the orientation is then
            // recomputed from the latest of both.
            isGyroscope = false;
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                acceleromterValues = event.values.clone();

            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                magneticValues = event.values.clone();

            }
            float[] R = new float[9];
            float[] values = new float[3];
            SensorManager.getRotationMatrix(R, null, acceleromterValues, magneticValues);
            SensorManager.getOrientation(R, values);
            float anglex = (float) Math.toDegrees(values[0]);
            float angley = (float) Math.toDegrees(values[1]);
            float anglez = (float) Math.toDegrees(values[2]);
            angle[0] = values[0];
            angle[1] = values[1];
            angle[2] = values[2];

            if (UtilsKt.getMMKV().decodeInt("mmkv_camera_current_rotation", 0) != 0 && UtilsKt.getMMKV().decodeInt("mmkv_camera_current_rotation", 0) != 180) {
                currentYawAngle = anglex;

            } else {
                currentYawAngle = angley;
            }
            currentYawAngle = anglex;
            Logger.e("anoStitcher", "anglex = " + anglex + "    angley = " + angley + "   anglez = " + anglez);
        }
    }


    /**
     * Called when the state of the native stitching changes.
     *
     * @param stateCode state code to be checked
     */
    @Override
    public void jniStateChange(int stateCode) {

        // Only full or partial success, full or partial failure and start-stitching codes are
        // forwarded; any other code is ignored.
        if (stateCode == ERROR_CODE_SUCCESS) { //success

            // 成功
            handler.sendEmptyMessage(ERROR_CODE_SUCCESS);
        } else if (stateCode == ERROR_CODE_FAILD) {
            //  合成失败
            handler.sendEmptyMessage(ERROR_CODE_FAILD);
        } else if (stateCode == ERROR_CODE_SUCCESS_WITH_INTERRUPT) {
            //  部分拼接，合成成功
            handler.sendEmptyMessage(ERROR_CODE_SUCCESS);
        } else if (stateCode == ERROR_CODE_FAILD_WITH_INTERRUPT) {
            //  部分拼接,合成失败
            handler.sendEmptyMessage(ERROR_CODE_FAILD);
        } else if (stateCode == ERROR_CODE_START_STITCHING) {
            // ERROR_CODE_START_STITCHING leads the Handler to show the dialog and end capture with
            // stop(false).
            handler.sendEmptyMessage(ERROR_CODE_START_STITCHING);
            //  开始合成
        }

    }


    /**
     * The dialog is created once and reused. It is not shown while the Activity is finishing, and
     * rotateDialog(90) is applied on every call, including when the dialog is already showing.
     */
    private void startStitchingPhoto() {
        if (mStitchingPanoramaPhotoDialog == null) {
            mStitchingPanoramaPhotoDialog = new StitchingPanoramaPhotoDialog(context, R.style.MyDialogTheme_NoActionBar);

            mStitchingPanoramaPhotoDialog.setStopSwitchListener(new StitchingPanoramaPhotoDialog.StopSwitchListener() {
                @Override
                public void stopSwitch() {

                }

            });
        }
        if (!mStitchingPanoramaPhotoDialog.isShowing()) {
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            mStitchingPanoramaPhotoDialog.show();

        }
        mStitchingPanoramaPhotoDialog.rotateDialog(90);
    }

    /**
     * Does nothing without a context; an exception from dismiss is logged and not rethrown.
     */
    private void dismissStitchingPanoDialog() {
        Logger.e("dd", "PanoStitcher--dismissStitchingPanoDialog");
        if (context == null) {
            return;
        }
        try {
            if (mStitchingPanoramaPhotoDialog != null)
                mStitchingPanoramaPhotoDialog.dismiss();
        } catch (Exception e) {
            Logger.w(TAG, "showStitchingPanoDialog" + e);
        }
    }

    /**
     * A callback called for the accuracy of a sensor has changed.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The Handler reads listener when each message runs, so replacing it also changes who receives
     * messages already posted.
     */
    @Override
    public void setPanoStiticherListener(OnPanoListener listener) {
        this.listener = listener;
    }
}
