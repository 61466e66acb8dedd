/*
 * Drives a gimbal through a list of angle stops and shoots one frame at each for the stitcher.
 * start finds the gimbal module through ARouter, queues stops 45 degrees apart on axis 0 and
 * starts the move. At each stop the controller calls onArrive, which raises takePanoPic;
 * runStitcher then captures and, when the controller is waiting, tells it to move on. onFinish
 * ends shooting without clearing so stitching can run, while onCancel and onError clear
 * everything.
 */
package com.telnevia.android.camera.widget;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.snail.commons.utils.Logger;
import com.telnevia.router.gimbal.IAutoMoveController;
import com.telnevia.router.gimbal.IGimbalModule;

/**
 * 自动全景(180°/360°): 云台按 45° 一步转动, 每到一个点拍一张交给拼接库, 转完后合成
 */
public class AutoPanoStitcher extends PanoStitcher implements IAutoMoveController.Callback {
    private static final String TAG = "AutoPanoStitcher";
    private static final int STEP_ANGLE = 45;
    private final int sweepAngle;
    private IAutoMoveController autoMoveController;
    private OnPanoListener panoListener;
    private boolean isWaiting = false;

    /**
     * @param sweepAngle 云台转过的角度, 180 或 360
     */
    public AutoPanoStitcher(Context context, int sweepAngle) {
        super(context, 3);
        this.sweepAngle = sweepAngle;
    }

    @Override
    public void setPanoStiticherListener(OnPanoListener listener) {
        super.setPanoStiticherListener(listener);
        panoListener = listener;
    }

    @Override
    public void start() {
        if (isStart()) {
            return;
        }
        IGimbalModule gimbalModule = ARouter.getInstance().navigation(IGimbalModule.class);
        if (gimbalModule == null) {
            // Without a gimbal, the error is reported before super.start, so the stitcher never
            // begins.
            onError(1, "no gimbal");
            return;
        }
        super.start();
        autoMoveController = gimbalModule.getAutoMoveController();
        autoMoveController.setCallback(this);
        autoMoveController.clearPoints();
        // 360° 从 0° 转到 315°, 其它从 -sweep/2 转到 sweep/2
        int first = sweepAngle >= 360 ? 0 : -sweepAngle / 2;
        // Stops are inclusive. 180 gives -90, -45, 0, 45, 90; 360 gives eight stops from 0 to 315,
        // leaving out 360 since it coincides with 0.
        int last = sweepAngle >= 360 ? 360 - STEP_ANGLE : sweepAngle / 2;
        for (int angle = first; angle <= last; angle += STEP_ANGLE) {
            autoMoveController.addTrackPoints(0, angle, true);
        }
        autoMoveController.start();
    }

    @Override
    public void stop(boolean isClear) {
        if (autoMoveController != null) {
            autoMoveController.stop();
            autoMoveController = null;
        }
        super.stop(isClear);
    }

    /**
     * 云台停在点上时拍一张, 拍完再让云台转到下一个点
     */
    @Override
    public void runStitcher() {
        runStitcherForAuto();
        // Moves on only after takePanoPic, raised by onArrive, has been cleared again. It does so
        // once per stop, since isWaiting is reset here.
        if (isWaiting && !takePanoPic && autoMoveController != null) {
            isWaiting = false;
            autoMoveController.next();
        }
    }

    @Override
    public void onStart() {
        Logger.d(TAG, "auto move start " + sweepAngle);
    }

    @Override
    public void onFinish() {
        // 最后一张拍完后结束, 拼接库开始合成
        super.stop(false);
        autoMoveController = null;
    }

    @Override
    public void onCancel() {
        stop(true);
    }

    @Override
    public void onArrive(boolean isWaiting, int axis, int angle) {
        Logger.d(TAG, "arrive " + angle);
        this.isWaiting = isWaiting;
        takePanoPic = true;
    }

    @Override
    public void onError(int code, String msg) {
        stop(true);
        if (panoListener != null) {
            panoListener.onError(code, msg);
        }
    }
}
