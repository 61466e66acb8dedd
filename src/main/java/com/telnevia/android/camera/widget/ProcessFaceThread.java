/*
 * Runs a background loop that turns the first detected face's offset from the view centre into
 * gimbal joystick speeds. Each pass sleeps, copies the view's face list, and skips the pass if no
 * face was found. When the view's isTrack flag is set, it filters the offset through a change-rate
 * term and a running average kept in fields. It then maps the result to signed yaw and pitch
 * speeds using the callback's mount, lens, reverse and speed settings. Small offsets are zeroed as
 * a dead zone, and the speeds are passed to onMoveJoystick in an order set by screen rotation and
 * gimbal model.
 */
package com.telnevia.android.camera.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.telnevia.basic.util.UtilsKt;
import com.telnevia.objtrack.ObjectTrackThreadCallback;
import com.snail.commons.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ProcessFaceThread extends Thread {
    private static final String TAG = "ProcessFaceThread";

    /**
     * Returns false for any input and touches no state.
     */
    public boolean offer(byte[] bytes) {
        return false;
    }
    private FaceCanvasView faceView;
    private RectF[] faces;
    private Context main_activity;

    // The rectangle transformed from RectF faces.
    private RectF currentDetectedFaceRect=new RectF();//当前帧的人脸矩形框大小和位置
    private RectF lastDetectedFaceRect1=new RectF();//上一次记录的人脸矩形位置
    private RectF lastDetectedFaceRect=new RectF();//上一次记录的人脸矩形位置

    private RectF maxWindowRect;//识别窗口大小位置

    private long lastDetectedFaceTime = 0;//最后一次识别到人脸的时间
    private float lastYawDistance = 0;//最后一次记录的水平距离
    private float lastPitchDistance = 0;//最后一次记录的垂直位置


    private int numOfNoneFace=0;
    /**
     * Volatile, so a write from another thread is seen by the run loop on its next check.
     */
    private volatile boolean stopThread;


    private  int faceTrackingYawSpeed =150;
    private int faceTrackingPitchSpeed=100;

    private float originYaw=0;
    private float originPitch=0;
    private short yawSpeed;
    private short pitchSpeed;
    private short originyawspeed=0;
    private short originpitchspeed=0;
    private DisplayMetrics dm;


    private  int READ_GIMBLE_JOYSTICK_FAILED=1;

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
        if(msg.what== READ_GIMBLE_JOYSTICK_FAILED){
        }
    }
};
    int face_pos=0;

    int canvas_height;

    /**
     * Used only as the divisor in the change-rate terms; the loop's real sleep is 30 or 80 ms, set
     * by gimbal model.
     */
    private static final int delayOfThread=20;//图像刷新频率
    private static final int delayOfSendCmdThread=30;//发送命令线程的延时时间
    private int orignleft=0;
    private int origntop=0;

    /**
     * The centre is read from the view's size here, once. The view must already be laid out, or
     * getWidth and getHeight return 0 and every offset is measured from the corner. For a
     * 1080x1920 view, orignleft is 540 and origntop is 960.
     */
    public ProcessFaceThread(Context main_activity, FaceCanvasView faceview , ObjectTrackThreadCallback objectTrackCallback) {
        this.faceView=faceview;
        this.objectTrackCallback = objectTrackCallback;
        canvas_height=faceview.getHeight();
        origntop=faceview.getHeight()/2;
        orignleft=faceview.getWidth()/2;

        Logger.e("faceThread","   orignleft    "+orignleft);
        Logger.e("faceThread","   origntop    "+origntop);

        face_pos= UtilsKt.getMMKV().decodeInt("mmkv_camera_pos");


    }

    /**
     * Called once at the start of run, so the window matches the view size at that moment.
     */
    private void init() {
        // Initialize the window which spans the central 60% of the width and
        // height of the preview window.
        int shortEdge = faceView.getWidth();
        int longEdge = faceView.getHeight();
        maxWindowRect =
                new RectF(0.2f * shortEdge, 0.2f * longEdge, 0.8f * shortEdge, 0.8f * longEdge);


    }


    /**
     * Clears the stored face rectangle, time and origin angles so a later record starts from
     * nothing.
     */
    private void reset() {
        lastDetectedFaceRect.setEmpty();
        lastDetectedFaceTime = 0;
        originYaw=0;
        originPitch=0;
    }

    /**
     * 更新上一次运动识别框的顶数据
     */
    private void setup() {


float half_height=currentDetectedFaceRect.height()/2;
    float half_width=currentDetectedFaceRect.width()/2;
        // Builds a box the size of the current face, centred on the view centre.
        lastDetectedFaceRect.set(orignleft-half_width, origntop-half_height, orignleft+half_width,  origntop+half_height);//起始位置就放到屏幕中心
        lastDetectedFaceTime = System.currentTimeMillis();
    }


    /**
     * The loop checks this flag only at the top of each pass, so the thread ends after the pass in
     * progress finishes.
     */
    public void stopThread() {
        stopThread = true;
    }
    /**
     * Each pass is a pipeline: sleep, snapshot faces, take the first face, and stop there unless
     * isTrack is set. With isTrack set, it filters the offset, picks signs, applies the dead zone
     * and sends the command.
     */
    public void run() {
        super.run();

        init();

        while (!this.stopThread) {
            // Spaces are stripped and the match ignores case, so "G6 Plus" matches "G6PLUS". The
            // callback must return a non-null model, or this line throws.
            String gimbleModel= objectTrackCallback.getGimbalModel().replaceAll(" ","");
            if("G6PLUS".equalsIgnoreCase(gimbleModel) || "PocketV".equalsIgnoreCase(gimbleModel)){
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    // An interrupt is printed and swallowed, so only stopThread ends the loop.
                    e.printStackTrace();
                }
            }else {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(faceView==null){
                continue;
            }
            // A copy, so the view can change its list while this pass reads it; the RectF objects
            // inside are shared, not copied.
            List<RectF> faceList = new ArrayList<>(faceView.facesCamera1Temp);
            if(faceList.size()==0){
                continue;
            }
                // Both counters are cleared on every pass that has at least one face; passes with
                // no face leave them and all filter fields untouched.
                count_=0;
                this.faces=new RectF[faceList.size()];
                for(int i=0;i<faceList.size();i++){
                    faces[i]=faceList.get(i);
                }
            numOfNoneFace=0;

            // Only the first face is tracked; set copies its coordinates, so later changes to the
            // view's RectF do not affect this pass.
            if(this.faces!=null&&currentDetectedFaceRect!=null&&this.faces[0]!=null){
                currentDetectedFaceRect.set(this.faces[0]);//取第一个人脸作为当前人脸矩形框
            }


// With tracking off, the face is still copied above but no command is sent and the filter history
// stays frozen.
if(faceView.isTrack){

        float half_height=currentDetectedFaceRect.height()/2;
        float half_width=currentDetectedFaceRect.width()/2;
        lastDetectedFaceRect.set(orignleft-half_width, origntop-half_height, orignleft+half_width,  origntop+half_height);//起始位置就放到屏幕中心


        float heigh=currentDetectedFaceRect.bottom-currentDetectedFaceRect.top;//获取当前faceRect长宽
        float width=currentDetectedFaceRect.right-currentDetectedFaceRect.left;

      Logger.e("a200006","  currentDetectedFaceRect.bottom: "+currentDetectedFaceRect.bottom+"  currentDetectedFaceRect.top: "+currentDetectedFaceRect.top
              +"  currentDetectedFaceRect.right: "+currentDetectedFaceRect.right+"  currentDetectedFaceRect.left: "+currentDetectedFaceRect.left);

      float CX=currentDetectedFaceRect.left+width/2;//获取当前faceRect中心点在镜头中的位置
      float CY=currentDetectedFaceRect.top+heigh/2;

      // Offsets are positive when the face centre lies right of or below the view centre, in view
      // coordinates.
      float yd=CY-origntop;//得出当前中心点与屏幕中心的差值
      float CXD=CX-orignleft;

      Logger.w("a2006","y当前距离 = "+yd+"      x当前距离 = "+CXD);
      // Each change rate is the difference from the previous pass's offset divided by
      // delayOfThread. On the first pass the previous offset is 0, so the rate is the whole offset
      // / 20.
      float     y_bcd=(yd-y_lastcd)/delayOfThread;
      y_lastcd=yd;
      float     x_bcd=(CXD-x_lastcd)/delayOfThread;
              x_lastcd=CXD;
      Logger.w("a20061","y变化率 = "+y_bcd+"      x变化率 = "+x_bcd);

            //获取属性 滤波
        float   two_y_bcd=   (float) (yd*0.77+y_bcd*0.33);
       float   two_x_bcd=   (float) (CXD*0.77+x_bcd*0.33);

    Logger.w("a2006","y  滤波 = "+two_y_bcd+"      x  滤波 = "+two_x_bcd);

    // Each axis is averaged half and half with the previous smoothed value. Example: offset 100 on
    // the first pass gives a rate of 5, so two is 100*0.77+5*0.33=78.65 and three is
    // 78.65*0.5+0=39.325.
    float     three_x_bcd=   (float) (two_x_bcd*0.5+lastCx*0.5);
       float    three_y_bcd=   (float) (two_y_bcd*0.5+lastCy*0.5);

              lastCx=three_x_bcd;
              lastCy=three_y_bcd;


          Logger.e("MTrackerThreadNew","电机安装位置.getInstallationMethod()   "+objectTrackCallback.getInstallationMethod());
          Logger.e("MTrackerThreadNew","前后摄像头.getCameraLens()   "+objectTrackCallback.getCameraLens());
          Logger.e("MTrackerThreadNew","航向反向.getJoystickCourseIfReverse()   "+objectTrackCallback.getJoystickCourseIfReverse());
          Logger.e("MTrackerThreadNew","航向速度.getJoystickCourseSpeed()   "+objectTrackCallback.getJoystickCourseSpeed());
          Logger.e("MTrackerThreadNew","俯仰反向.getJoystickPitchIfReverse()   "+objectTrackCallback.getJoystickPitchIfReverse());
          Logger.e("MTrackerThreadNew","俯仰速度.getJoystickPitchSpeed()   "+objectTrackCallback.getJoystickPitchSpeed());
          Logger.e("MTrackerThreadNew","手机转动角度.getScreenRotationOrientation()   "+objectTrackCallback.getScreenRotationOrientation());


      // The vertical filtered value drives yawSpeed and the horizontal one drives pitchSpeed. The
      // sign comes from mount (1 or 0), lens, and whether each reverse setting is above 0. Any
      // other mount value leaves both speeds at their previous values. Continuing the example
      // (mount 0, rear lens, pitch not reversed, speed 50), pitchSpeed is (short)(0.5*39.325) =
      // 19.
      if(objectTrackCallback.getInstallationMethod()==1){//电机反装

          if(objectTrackCallback.getCameraLens()){//前置摄像头

              if(objectTrackCallback.getJoystickCourseIfReverse()<=0){
                  if(objectTrackCallback.getJoystickCourseSpeed()==50){
                      // A speed setting scales by setting*0.01, so 50 gives 0.5 and 100 gives 1.
                      // The cast to short drops the fraction.
                      yawSpeed=(short)-(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }else {
                      yawSpeed=(short)-(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }
                  Logger.e("a2007","前置摄像头的yawSpeed 未开启航向反向 =   "+yawSpeed);
              }else {//开启航向反向
                  if(objectTrackCallback.getJoystickCourseSpeed()==50){
                      yawSpeed=(short)(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }else {
                      yawSpeed=(short)(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }
                  Logger.e("a2007","前置摄像头的yawSpeed =   "+yawSpeed);
              }
              if(objectTrackCallback.getJoystickPitchIfReverse()<=0){//未开启俯仰反向
                  if(objectTrackCallback.getJoystickPitchSpeed()==50){
                      pitchSpeed=(short)(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }else {
                      pitchSpeed=(short)(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }
                  Logger.e("a2007","前置摄像头的pitchSpeed 未开启俯仰反向 =   "+pitchSpeed);
              }else {
                  if(objectTrackCallback.getJoystickPitchSpeed()==50){
                      pitchSpeed=(short)-(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }else {
                      pitchSpeed=(short)-(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }
                  Logger.e("a2007","前置摄像头的pitchSpeed =   "+pitchSpeed);
              }
          }else {//后置摄像头
              if(objectTrackCallback.getJoystickCourseIfReverse()<=0){
                  if(objectTrackCallback.getJoystickCourseSpeed()==50){
                      yawSpeed=(short)(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }else {
                      yawSpeed=(short)(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }
              }else {//开启航向反向
                  if(objectTrackCallback.getJoystickCourseSpeed()==50){
                      yawSpeed=(short)-(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }else {
                      yawSpeed=(short)-(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }
              }
              if(objectTrackCallback.getJoystickPitchIfReverse()<=0){
                  if(objectTrackCallback.getJoystickPitchSpeed()==50){
                      pitchSpeed=(short)-(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }else {
                      pitchSpeed=(short)-(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }
              }else {
                  if(objectTrackCallback.getJoystickPitchSpeed()==50){
                      pitchSpeed=(short)(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }else {
                      pitchSpeed=(short)(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }
              }
          }
      }else if(objectTrackCallback.getInstallationMethod()==0){//电机正装
          if(objectTrackCallback.getCameraLens()){//前置摄像头

              if(objectTrackCallback.getJoystickCourseIfReverse()<=0){
                  if(objectTrackCallback.getJoystickCourseSpeed()==50){
                      yawSpeed=(short)(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }else {
                      yawSpeed=(short)(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }
                  Logger.e("a2007","前置摄像头的yawSpeed =   "+yawSpeed);
              }else {//开启航向反向
                  if(objectTrackCallback.getJoystickCourseSpeed()==50){
                      yawSpeed=(short)-(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }else {
                      yawSpeed=(short)-(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }
              }
              if(objectTrackCallback.getJoystickPitchIfReverse()<=0){//未开启俯仰反向
                  if(objectTrackCallback.getJoystickPitchSpeed()==50){
                      pitchSpeed=(short)-(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }else {
                      pitchSpeed=(short)-(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }
              }else {
                  if(objectTrackCallback.getJoystickPitchSpeed()==50){
                      pitchSpeed=(short)(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }else {
                      pitchSpeed=(short)(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }
              }
          }else {//后置摄像头
              if(objectTrackCallback.getJoystickCourseIfReverse()<=0){
                  if(objectTrackCallback.getJoystickCourseSpeed()==50){
                      yawSpeed=(short)-(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }else {
                      yawSpeed=(short)-(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }
              }else {//开启航向反向
                  if(objectTrackCallback.getJoystickCourseSpeed()==50){
                      yawSpeed=(short)(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }else {
                      yawSpeed=(short)(objectTrackCallback.getJoystickCourseSpeed()*0.01*three_y_bcd);
                  }

              }
              if(objectTrackCallback.getJoystickPitchIfReverse()<=0){
                  if(objectTrackCallback.getJoystickPitchSpeed()==50){
                      pitchSpeed=(short)(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }else {
                      pitchSpeed=(short)(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }
              }else {
                  if(objectTrackCallback.getJoystickPitchSpeed()==50){
                      pitchSpeed=(short)-(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }else {
                      pitchSpeed=(short)-(objectTrackCallback.getJoystickPitchSpeed()*0.01*three_x_bcd);
                  }
              }
          }
      }

          // 已移动距离 = 屏幕中心点到人脸中心点的距离
          //确定是否达到死区

          float lastYawDistance1 = origntop;
          float lastPitchDistance1 = orignleft;
          float currentYawDistance = CY;
          float currentPitchDistance = CX;

          // The distance is the straight-line distance from the raw face centre to the view
          // centre, not the filtered value. For the offset of 100 in the example, it is 100.
          float what=Math.abs((float) Math.sqrt((currentYawDistance - lastYawDistance1) * (currentYawDistance - lastYawDistance1)
                  + (currentPitchDistance - lastPitchDistance1) * (currentPitchDistance - lastPitchDistance1)));

          // The dead zone is 70 for G6PLUS and 50 for all other models. Below it, both speeds are
          // zeroed, though the filter fields keep updating. Only G6PLUS flips both signs when the
          // rotation is 270.
          if("G6PLUS".equalsIgnoreCase(gimbleModel)){
          if(what<70){//小于死区值 不转动
              pitchSpeed=0;
              yawSpeed=0;
          }
              if(objectTrackCallback.getScreenRotationOrientation()==270){//手机逆时针90度
                  yawSpeed=(short)-yawSpeed;
                  pitchSpeed=(short)-pitchSpeed;
              }
          }
          else {
          if(what<50){//小于死区值 不转动
              pitchSpeed=0;
              yawSpeed=0;
          }
              }
          // At rotation 0, the joystick gets (-pitch, yaw); at any other rotation it gets (yaw,
          // pitch). PocketV halves each value with integer division, so 19 becomes 9. In the
          // example, a non-PocketV gimbal at rotation 0 receives (-19, 0).
          if(objectTrackCallback.getScreenRotationOrientation()==0){

              if("PocketV".equalsIgnoreCase(gimbleModel)){
                  objectTrackCallback.onMoveJoystick( -pitchSpeed/2, -yawSpeed/2);
              }else {
                  objectTrackCallback.onMoveJoystick( -pitchSpeed, yawSpeed);
              }


          }else {
              if("PocketV".equalsIgnoreCase(gimbleModel)){
                  objectTrackCallback.onMoveJoystick( yawSpeed/2, -pitchSpeed/2);
                  Logger.e("MTrackerThreadNew","  进来了这里 PocketV ");
              }else {
                  objectTrackCallback.onMoveJoystick( yawSpeed, pitchSpeed);
              }

          }


        Logger.e("MTrackerThreadNew"," 666  "+"pitchSpeed="+pitchSpeed+"  yawSpeed="+yawSpeed);
            }
        }
    }





/**
 * Reset to 0 on each pass that has a face.
 */
int count_=0;


    int time=delayOfThread;//图像刷新频率

    /**
     * Supplies the gimbal model and joystick settings and receives the movement commands. It is
     * set only in the constructor and called on every pass, so it must not be null.
     */
    ObjectTrackThreadCallback objectTrackCallback;

    /**
     * The previous pass's raw offset, read by the change-rate terms; it persists across passes and
     * is never reset.
     */
    private float y_lastcd=0;//上一次的y方向距离
    private float x_lastcd=0;

    /**
     * The previous smoothed values, each making up half of the next one.
     */
    private float lastCx=0;
    private float lastCy=0;
}
