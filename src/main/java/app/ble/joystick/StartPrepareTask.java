/*
 * Begins an AutoMoveControllerImpl2 sequence. A disconnected device gets error 0 on the move
 * callback, and the same message is logged. Otherwise, if the controller is neither active nor
 * pending start, it resets state, marks a pending start and registers the response observer. It
 * then arms a 2.5-second timeout and sends set request 55 with value 2.
 */
package app.ble.joystick;

import com.telnevia.ble.extensions.joystick.OnMoveCallback;
import com.telnevia.ble.request.GeneralParamsRequesterBuilder;
import com.telnevia.ble.request.SetRequest;
import com.snail.easyble.core.Ble;

public final class StartPrepareTask implements Runnable {
    public final AutoMoveControllerImpl2 controller;

    public StartPrepareTask(AutoMoveControllerImpl2 controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (!this.controller.getDevice().isConnected()) {
            OnMoveCallback onMoveCallback = this.controller.getOnMoveCallback();
            if (onMoveCallback != null) {
                onMoveCallback.onError(0, "设备未连接");
            }

            Ble.Companion.getInstance().getLogger().handleLog(6, "设备未连接", 0, "FeiyuBleLib");
        } else {
            // Both flags are checked, so a repeated call during start-up or while active cannot
            // restart the sequence.
            if (!AutoMoveControllerImpl2.isActive(this.controller) && !AutoMoveControllerImpl2.isPendingStart(this.controller)) {
                AutoMoveControllerImpl2.resetStateOf(this.controller);
                AutoMoveControllerImpl2.setPendingStart(this.controller, true);
                Ble.Companion.getInstance().registerObserver(AutoMoveControllerImpl2.getResponseObserver(this.controller));
                // The timeout is posted before the set request goes out, so it is already pending
                // if the device never answers.
                this.controller.getHandler().postDelayed(AutoMoveControllerImpl2.getTimeoutTask(this.controller), 2500L);
                GeneralParamsRequesterBuilder builder = this.controller.getCommunicator().obtainGeneralRequestBuilder();
                builder.addRequest(new SetRequest(55, 2));
                builder.buildAndExecSet();
            }

        }
    }
}
