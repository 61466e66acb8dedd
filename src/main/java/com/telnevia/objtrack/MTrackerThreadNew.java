/*
 * Runs a polling loop that turns the target rectangle reported by the tracking view into joystick
 * commands for a gimbal. Each pass sleeps 80 ms for the G6PLUS and PocketV models and 40 ms for
 * others, then reads the rectangle. It measures the rectangle's centre against the screen centre,
 * which the constructor computes once. That offset is smoothed with the previous pass's values,
 * which are kept in fields. The smoothed vertical value drives the yaw speed and the horizontal
 * value drives the pitch speed, with signs set by installation method, lens and reverse settings.
 * A dead zone and model and rotation rules then apply, and commands go out only while the view's
 * status is 1.
 */
package com.telnevia.objtrack;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.snail.commons.utils.Logger;

/**
 * start() begins polling and stopThread() ends it; the filter fields carry state from pass to
 * pass, so each new instance starts its filter from zero.
 */
public class MTrackerThreadNew extends Thread {
    private Context main_activity;

    private MObjectTrackingViewNew mTrackingView;
    private DisplayMetrics dm;
    /**
     * Written by the caller's thread and read on every loop pass; volatile makes that write
     * visible to the loop without locking.
     */
    private volatile boolean stopThread;
    private ObjectTrackThreadCallback objectTrackCallback;
    private int camera_mode;
    String string = "";
    private int cameraId;
    private short yawSpeed;
    private short pitchSpeed;
    /**
     * Counts consecutive passes without a usable rectangle and goes back to 0 as soon as one is
     * found.
     */
    int missedFrames = 0;
    private float faceCenterY;
    private int numOfNoneFace = 0;

    /**
     * The context must be an Activity, because the cast below reads the display metrics through
     * its window manager; any other context throws ClassCastException. The camera mode is read
     * once here and never refreshed.
     */
    public MTrackerThreadNew(Context main_activity, MObjectTrackingViewNew mTrackView,
                          @NonNull ObjectTrackThreadCallback trackThreadCallback) {
        this.setName("object tracking thread");
        mTrackingView = mTrackView;
        this.main_activity = main_activity;
        objectTrackCallback = trackThreadCallback;
        camera_mode = trackThreadCallback.getCameraMode();
        dm = new DisplayMetrics();
        ((Activity)main_activity).getWindowManager().getDefaultDisplay().getMetrics(dm);
        //屏幕中心点, 单位是像素
        origntop = dm.heightPixels/2;

        // Integer division rounds down, so a 1081-pixel-wide screen gives a horizontal centre of
        // 540.
        orignleft = dm.widthPixels/2;

        Logger.e("a20006", "      origntop=      " + origntop + "       orignleft =     " + orignleft);
        Logger.e("xxxxxx11",  "camera_mode=" + camera_mode);
    }

    /**
     * 关闭线程
     */
    public void stopThread() {
        stopThread = true;
    }

    @Override
    public void run() {
        super.run();
        // The flag is checked only between passes, so a stop takes effect after the current sleep
        // and pass have finished.
        while (stopThread==false){
            // Spaces are stripped and the comparison ignores case, so "G6 Plus" matches "G6PLUS";
            // a null model makes replaceAll throw and ends the thread.
            String model = objectTrackCallback.getGimbalModel().replaceAll(" ", "");
            if("G6PLUS".equalsIgnoreCase(model) ||"PocketV".equalsIgnoreCase(model)){
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    // An interrupt is only printed and the loop carries on, so interrupt() alone
                    // does not end this thread.
                    e.printStackTrace();
                }
            }
            else {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Rect rect = mTrackingView.getRect();
            // A null rectangle, or one whose integer centre lies on x = 0 or y = 0, counts as no
            // target and goes to the else branch at the end of the loop.
            if (rect!=null && rect.centerX()!=0 && rect.centerY()!=0){
                missedFrames = 0;
                numOfNoneFace = 0;

                float h = rect.bottom-rect.top;
                float w = rect.right-rect.left;
                // cx is the exact float centre, which can differ by half a pixel from the integer
                // centerX() tested above.
                float cx = rect.left+w/2;
                faceCenterY = rect.top+h/2;
                //中心点相对屏幕中心的纵向偏移  单位是像素
                float centerYDis = faceCenterY-origntop;
                //中心点相对屏幕中心的横向偏移  单位是像素
                float centerXDis = cx - orignleft;
                Logger.e("a2006", "y当前距离 = " + centerYDis+"      x当前距离 = "+centerXDis);
                // The rate is the change in offset since the last pass that found a target,
                // divided by 20. On the first such pass the previous value is 0, so an offset of
                // 100 gives 5.
                float y_nextcd = (centerYDis - y_lastcd)/20;

                y_lastcd = centerYDis;

                float x_nextcd = (centerXDis - x_lastcd)/20;

                x_lastcd = centerXDis;

                Logger.e("a2006", "y变化率 = " + y_nextcd+"      x变化率 = "+x_nextcd);
                //对坐标上一次值和此次变化率的 滤波器
                float xp = (float)(centerXDis*0.77+x_nextcd*0.33);
                // Blends offset and rate with weights 0.77 and 0.33, so an offset of 100 and a
                // rate of 5 give 77 + 1.65 = 78.65. A steady offset has rate 0, so the result
                // settles at 0.77 of the offset.
                float yp = (float)(centerYDis*0.77+y_nextcd*0.33);
                Logger.e("a2006", "y  滤波 = " + yp+"      x  滤波 = "+xp);

                //与上一次值 的 滤波器
                float xb = (float)(xp *0.5+lastCx*0.5);
                // Averages with the previous smoothed value and stores the result for the next
                // pass. Continuing the example with lastCx at 0 gives xb = 78.65 * 0.5 = 39.325.
                lastCx = xb;
                float yb = (float)(yp *0.5+lastCy*0.5);
                lastCy = yb ;


                Logger.e("MTrackerThreadNew", "电机安装位置.getInstallationMethod()   " + objectTrackCallback.getInstallationMethod());
                Logger.e("MTrackerThreadNew", "前后摄像头.getCameraLens()   " + objectTrackCallback.getCameraLens());
                Logger.e("MTrackerThreadNew", "航向反向.getJoystickCourseIfReverse()   " + objectTrackCallback.getJoystickCourseIfReverse());
                Logger.e("MTrackerThreadNew", "航向速度.getJoystickCourseSpeed()   " + objectTrackCallback.getJoystickCourseSpeed());
                Logger.e("MTrackerThreadNew", "俯仰反向.getJoystickPitchIfReverse()   " + objectTrackCallback.getJoystickPitchIfReverse());
                Logger.e("MTrackerThreadNew", "俯仰速度.getJoystickPitchSpeed()   " + objectTrackCallback.getJoystickPitchSpeed());
                Logger.e("MTrackerThreadNew", "手机转动角度.getScreenRotationOrientation()   " + objectTrackCallback.getScreenRotationOrientation());
                Logger.e("MTrackerThreadNew", "物体追踪中.getStatus()   " + mTrackingView.getStatus());


                // In both installation branches yawSpeed is built from the vertical value yb and
                // pitchSpeed from the horizontal value xb. For any other method neither speed is
                // assigned here, so both fields keep the previous pass's values.
                if (objectTrackCallback.getInstallationMethod() ==1) {
                    //手机前置摄像头
                    if  (objectTrackCallback.getCameraLens()) {


                        //航向反向：反向
                        if (objectTrackCallback.getJoystickCourseIfReverse() > 0) {
                            // The joystick speed scales by speed * 0.01: a speed of 50 gives
                            // 0.5 * yb, and 100 gives yb. The cast to short truncates toward
                            // zero.
                            if (objectTrackCallback.getJoystickCourseSpeed() == 50) {
                                yawSpeed = (short) (objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb);
                            }
                            else {
                                yawSpeed = (short) (objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb);
                            }
                        }
                        //航向反向：正向
                        else {
                            if (objectTrackCallback.getJoystickCourseSpeed() == 50) {
                                // This is the same scaling with the sign flipped: a speed of 100
                                // and yb of 12.7 give -12.7, which the cast truncates to -12.
                                yawSpeed = (short) (-(objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb));
                            }
                            else {
                                yawSpeed = (short) (-(objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb));
                            }
                        }
                        //俯仰反向：正向
                        if (objectTrackCallback.getJoystickPitchIfReverse() <= 0) {
                            if (objectTrackCallback.getJoystickPitchSpeed() == 50) {
                                // Continuing the example, a pitch speed of 50 with xb = 39.325
                                // gives (short)(0.5 * 39.325) = 19.
                                pitchSpeed = (short) (objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb);
                            }
                            else {
                                pitchSpeed = (short) (objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb);
                            }
                        }
                        //俯仰反向：反向
                        else {
                            if (objectTrackCallback.getJoystickPitchSpeed() == 50) {
                                pitchSpeed = (short) (-(objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb));
                            }
                            else {
                                pitchSpeed = (short) (-(objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb));
                            }
                        }
                    }
                    //非前置摄像头
                    else {
                        //航向反向：正向
                        if (objectTrackCallback.getJoystickCourseIfReverse() <= 0) {
                            if (objectTrackCallback.getJoystickCourseSpeed() == 50) {
                                yawSpeed = (short) (objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb);
                            }
                            else {
                                yawSpeed = (short) (objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb);
                            }
                        }
                        //航向反向：反向
                        else {
                            if (objectTrackCallback.getJoystickCourseSpeed() == 50) {
                                // The minus is applied before the cast, so -(0.5 * 39.3) = -19.65
                                // becomes -19, the same result as the bracketed form used
                                // elsewhere.
                                yawSpeed = (short) -(objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb);
                            }
                            else {
                                yawSpeed = (short) -(objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb);
                            }
                        }
                        //俯仰反向：正向
                        if (objectTrackCallback.getJoystickPitchIfReverse() <= 0) {
                            if (objectTrackCallback.getJoystickPitchSpeed() == 50) {
                                pitchSpeed = (short) -(objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb);
                            }
                            else {
                                pitchSpeed = (short) -(objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb);
                            }
                        }
                        //俯仰反向：反向
                        else {
                            if (objectTrackCallback.getJoystickPitchSpeed() == 50) {
                                pitchSpeed = (short) (objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb);
                            }
                            else {
                                pitchSpeed = (short) (objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb);
                            }
                        }
                    }
                }
                else if (objectTrackCallback.getInstallationMethod() ==0) {
                    //手机前置摄像头
                    if (objectTrackCallback.getCameraLens()) {
                        //航向反向：正向
                        if (objectTrackCallback.getJoystickCourseIfReverse() <= 0) {
                            // Under method 0 the front lens takes the signs the rear lens takes
                            // under method 1, and the rear lens below takes those of the front
                            // lens under method 1.
                            if (objectTrackCallback.getJoystickCourseSpeed() == 50) {
                                yawSpeed = (short) (objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb);
                            }
                            else {
                                yawSpeed = (short) (objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb);
                            }
                            Logger.e("a2007", "前置摄像头的yawSpeed =   " + yawSpeed);
                        }
                        //航向反向：反向
                        else {
                            if (objectTrackCallback.getJoystickCourseSpeed() == 50) {
                                yawSpeed = (short) -(objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb);
                            }
                            else {
                                yawSpeed = (short) -(objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb);
                            }
                        }
                        //俯仰反向：正向
                        if (objectTrackCallback.getJoystickPitchIfReverse() <= 0) {
                            if (objectTrackCallback.getJoystickPitchSpeed() == 50) {
                                pitchSpeed = (short) -(objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb);
                            }
                            else {
                                pitchSpeed = (short) -(objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb);
                            }
                        }
                        //俯仰反向：反向
                        else {
                            if (objectTrackCallback.getJoystickPitchSpeed() == 50) {
                                pitchSpeed = (short) (objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb);
                            }
                            else {
                                pitchSpeed = (short) (objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb);
                            }
                        }
                    }
                    //非前置摄像头
                    else {
                        //航向反向：正向
                        if (objectTrackCallback.getJoystickCourseIfReverse() <= 0) {
                            if (objectTrackCallback.getJoystickCourseSpeed() == 50) {
                                yawSpeed = (short) -(objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb);
                            }
                            else {
                                yawSpeed = (short) -(objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb);
                            }
                        }
                        //航向反向：反向
                        else {
                            if (objectTrackCallback.getJoystickCourseSpeed() == 50) {
                                yawSpeed = (short) (objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb);
                            }
                            else {
                                yawSpeed = (short) (objectTrackCallback.getJoystickCourseSpeed() * 0.01 * yb);
                            }
                        }
                        //俯仰反向：正向
                        if (objectTrackCallback.getJoystickPitchIfReverse() <= 0) {
                            if (objectTrackCallback.getJoystickPitchSpeed() == 50) {
                                pitchSpeed = (short) (objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb);
                            }
                            else {
                                pitchSpeed = (short) (objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb);
                            }
                        }
                        //俯仰反向：反向
                        else {
                            if (objectTrackCallback.getJoystickPitchSpeed() == 50) {
                                pitchSpeed = (short) -(objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb);
                            }
                            else {
                                pitchSpeed = (short) -(objectTrackCallback.getJoystickPitchSpeed() * 0.01 * xb);
                            }
                        }

                    }
                }


                Logger.e("faceThread", "====================125");
                //到屏幕中心点的距离

                float yd = ((faceCenterY - origntop) * (faceCenterY - origntop));
                // The squared distances use the raw centre, not the smoothed values, so the dead
                // zone follows the target's actual position on screen.
                float xd = ((cx - orignleft) * (cx - orignleft));
                double xx  = yd + xd;
                Logger.e("faceThread", "====================yd = " + yd);
                Logger.e("faceThread", "====================xd = " + xd);
                Logger.e("faceThread", "====================xx = " + xx);
                float dd = (float)Math.abs(Math.sqrt(xx));
                // Offsets of 30 and 40 pixels give a distance of exactly 50.
                double len = dd;
                //不能小于30像素距离
                if (len < 30){
                    // The 50-pixel checks below clear a larger zone on every model, so the wider
                    // limit decides. At a distance of exactly 50 the speeds are kept, because the
                    // test is strictly less than.
                    pitchSpeed = 0;
                    yawSpeed = 0;
                }


                Logger.e("MTrackerThreadNew", "model=" + model + " dd =  " + dd);
                // Only G6PLUS applies the rotation rule: at 270 degrees both speeds are negated,
                // while at 90 degrees or any other angle they are left unchanged.
                if ("G6PLUS".equalsIgnoreCase(model)) {
                    if (len < 50) {
                        pitchSpeed = 0;
                        yawSpeed = 0;
                    }
                    //当角度==90 不变
                    if(objectTrackCallback.getScreenRotationOrientation() == 90){
                    }
                    //当角度==270 取反
                    else if (objectTrackCallback.getScreenRotationOrientation() == 270){
                        // Negating a short yields an int, so a cast is needed to store it back; a
                        // value of -32768 wraps back to itself.
                        yawSpeed = (short)-yawSpeed;
                        pitchSpeed=(short)-pitchSpeed;

                    }
                    Logger.e("11MTrackerThread", "objectTrackCallback.getScreenRotationOrientation()=" + objectTrackCallback.getScreenRotationOrientation());
                    Logger.e("11MTrackerThread", "yawSpeed=" + yawSpeed);
                    Logger.e("11MTrackerThread", "pitchSpeed=" + pitchSpeed);
                }else {
                    if (len < 50) {
                        pitchSpeed = 0;
                        yawSpeed = 0;
                    }
                }

                // Speeds are computed on every pass but sent only while the view reports status 1,
                // so with any other status the filter still advances without moving the gimbal.
                if (mTrackingView.getStatus() == 1) {

                    // At rotation 0 the pair is sent as (-pitch, yaw), and at any other rotation
                    // as (yaw, pitch). PocketV halves both values and uses its own signs:
                    // (-pitch/2, -yaw/2) at 0 and (yaw/2, -pitch/2) otherwise.
                    if(objectTrackCallback.getScreenRotationOrientation()==0){
                        if ("PocketV".equalsIgnoreCase(model)) {
                            // The shorts are promoted to int and divided with truncation toward
                            // zero, so a pitchSpeed of 19 sends -19/2 = -9.
                            objectTrackCallback.onMoveJoystick(-pitchSpeed/2, -yawSpeed/2);
                        }else
                            objectTrackCallback.onMoveJoystick(-pitchSpeed, yawSpeed);
                    }else {
                        if ("PocketV".equalsIgnoreCase(model)) {
                            objectTrackCallback.onMoveJoystick(yawSpeed/2,-pitchSpeed/2);
                        }else
                            objectTrackCallback.onMoveJoystick(yawSpeed,pitchSpeed);
                    }


                    Logger.e("MTrackerThreadNew", "yawSpeed=" + yawSpeed);
                    Logger.e("MTrackerThreadNew", "pitchSpeed=" + pitchSpeed);
                }

                Logger.e("MTrackerThreadNew", "  end  --------------------------------------- ");
            }
            else {
                // The filter fields are left as they are, so the next detection measures its rate
                // against the last detected offset, however many passes were missed.
                missedFrames++;
                numOfNoneFace = 0;
            }
        }
    }

    /**
     * These hold the screen centre. Field initializers run before the constructor body, so the
     * constructor's values replace these zeros before the loop starts.
     */
    private int orignleft = 0;
    private int origntop = 0;
    public boolean offer(byte[] rgb) {
        return false;
    }

   /**
    * Starts at 0, so the first detected pass measures its rate against an offset of 0.
    */
   private float y_lastcd = 0;//点位-总长度的/2  单位是像素 y坐标轴高度
    private float x_lastcd = 0;//点位-总长度的/2  单位是像素 x坐标轴宽度

    /**
     * Starts at 0, so the first smoothed value is half of the blended offset.
     */
    private float lastCx = 0;//最后计算结果 单位是像素 x坐标轴 宽
    private float lastCy = 0;//最后计算结果 单位是像素 y坐标轴 高

}
