/*
 * Gives each controller a Handler on the main looper, so posted tasks run on the main thread, and
 * the device's Communicator, fetched once at construction.
 */
package app.ble.joystick

import android.os.Handler
import android.os.Looper
import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.Communicator

abstract class BaseDeviceController(val device: BleDevice) {
    val handler: Handler = Handler(Looper.getMainLooper())
    val communicator: Communicator = BleManager.instance.getCommunicator(device)
}
