/*
 * Starts a TrackAutoMover run. If the device is not connected or its protocol type is 0, it
 * reports error 0 or 4 to the move callback. Otherwise, if the mover is not yet running, it resets
 * state, subscribes the mover's response observer and enters the settling phase. It then requests
 * parameter 25 from the device and arms an 8-second timeout.
 */
package app.ble.joystick;

import com.telnevia.ble.extensions.joystick.OnMoveCallback;
import com.telnevia.ble.request.GeneralParamsRequesterBuilder;
import com.telnevia.ble.request.GetRequest;
import com.snail.easyble.core.Ble;

public final class StartMoveTask implements Runnable {
    public final TrackAutoMover controller;

    public StartMoveTask(TrackAutoMover controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (!this.controller.getDevice().isConnected()) {
            OnMoveCallback onMoveCallback = this.controller.getOnMoveCallback();
            if (onMoveCallback != null) {
                onMoveCallback.onError(0, "设备未连接");
            }

        } else if (this.controller.getDevice().getProduct().getProtocolType() == 0) {
            OnMoveCallback onMoveCallback = this.controller.getOnMoveCallback();
            if (onMoveCallback != null) {
                onMoveCallback.onError(4, "该云台不支持");
            }

        } else {
            // A start while already running does nothing, so a second call cannot reset a run in
            // progress.
            if (!this.controller.getRunning()) {
                this.controller.reset();
                this.controller.setRunning(true);
                // The observer is registered before the get request is sent, so the device's reply
                // arrives to an existing subscriber.
                Ble.Companion.getInstance().registerObserver(this.controller.getResponseObserver());
                this.controller.clearState();
                this.controller.setSettling(true);
                GeneralParamsRequesterBuilder builder = this.controller.getCommunicator().obtainGeneralRequestBuilder();
                builder.addRequest(new GetRequest(25));
                builder.buildAndExecGet();
                // 8 秒内仍未完成初始化则按超时处理
                this.controller.getHandler().postDelayed(this.controller.getTimeoutTask(), 8000L);
            }

        }
    }
}
