/*
 * Manual joystick control of the device. initialize() sends a get request whose parameters depend
 * on the product's protocol type and reports the result as a Boolean. move() pushes course and
 * pitch speeds after applying a direction flag to each axis, and reset() sends the same reset
 * request as the auto-move controller.
 */
package app.ble.joystick

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.extensions.joystick.FreeMoveController
import com.telnevia.ble.request.GetRequest
import com.telnevia.ble.request.SetRequest

class FreeMoveControllerImpl(device: BleDevice) : BaseDeviceController(device),
    FreeMoveController {

    private var reverseEnabled: Boolean = true

    override var isReverseEnabled: Boolean
        get() = reverseEnabled
        set(enabled) {
            this.reverseEnabled = enabled
        }

    override fun initialize(callback: (Boolean) -> Unit) {
        // A disconnected device fails immediately, and nothing is sent.
        if (!device.isConnected) {
            callback.invoke(false)
        } else {
            val builder = communicator.obtainGeneralRequestBuilder()

            // 请求的参数取决于协议类型
            val modeReq = if (device.product.protocolType == 0) {
                GetRequest(28)
            } else {
                builder.addRequest(GetRequest(5))
                GetRequest(4)
            }
            builder.addRequest(modeReq)

            builder.setCallback(BooleanResultCallback(callback))
            builder.buildAndExecGet()
        }
    }

    override fun move(horizontal: Boolean, speedX: Int, speedY: Int) {
        // Uses BleManager's active device and its cache, not this controller's device; when there
        // is no active device, nothing is sent.
        val activeDevice: BleDevice? = BleManager.instance.activeDevice
        if (activeDevice != null) {
            val cache = BleManager.instance.getCache(activeDevice)
            var courseSpeed: Int = speedX
            var pitchSpeed: Int = speedY

            // A positive cached flag negates the speed, and zero or a negative flag keeps it; for
            // example, speedX 30 with flag 1 sends -30, and with flag 0 sends 30.
            if (cache.joystickCourseIfReverse != null) {
                courseSpeed = if (cache.joystickCourseIfReverse!! > 0) -speedX else speedX
            } else {
                // An unknown (null) flag falls back to reverseEnabled, so the default behaves as reversed.
                courseSpeed = if (reverseEnabled) -speedX else speedX
            }
            if (cache.joystickPitchIfReverse != null) {
                pitchSpeed = if (cache.joystickPitchIfReverse!! > 0) -speedY else speedY
            } else {
                pitchSpeed = if (reverseEnabled) -speedY else speedY
            }
            // Sent through the push requester, with no result callback.
            communicator.pushRequester.controlJoystick(horizontal, courseSpeed, pitchSpeed)
        }
    }

    override fun reset() {
        val builder = communicator.obtainGeneralRequestBuilder()
        builder.addRequest(SetRequest(55, 2))
        builder.buildAndExecSet()
    }

}
