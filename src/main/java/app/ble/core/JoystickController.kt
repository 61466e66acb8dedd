/*
 * Sends joystick speed commands and, when auto-ending is enabled in the manager configuration,
 * keeps sending zero-speed commands after input stops. sendJoystickInput stamps the input time and
 * starts the run loop on a thread pool, at most one loop at a time, using the volatile running
 * flag under a lock. run rereads that timestamp every 70 ms and exits once the configured duration
 * has passed.
 */
package app.ble.core

import app.ble.request.BleCommandSender
import app.ble.request.CommandSender
import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class JoystickController private constructor() : Runnable {
    @Volatile
    private var running: Boolean = false
    private var lastInputTime: Long = 0
    private var device: BleDevice? = null
    private var joystickSender: BleCommandSender? = null
    private var genericSender: CommandSender? = null

    companion object {
        @JvmStatic
        val instance: JoystickController = SingletonHolder.instance

    }

    private object SingletonHolder {
        val instance: JoystickController = JoystickController()
    }

    private val executor: ExecutorService = Executors.newCachedThreadPool()

    /**
     * Limits a speed to -255..255, for example 300 becomes 255 and -400 becomes -255.
     */
    private fun clampSpeed(speed: Int): Int {
        var newSpeed = speed
        if (newSpeed > 255) {
            newSpeed = 255
        } else if (newSpeed < -255) {
            newSpeed = -255
        }

        return newSpeed
    }

    fun sendJoystickInput(device: BleDevice?, active: Boolean, speedX: Int, speedY: Int) {
        this.lastInputTime = System.currentTimeMillis()
        this.device = device

        if (this.joystickSender == null) {
            this.joystickSender = BleCommandSender()
        }

        if (this.genericSender == null) {
            this.genericSender = CommandSender()
        }

        // Protocol types 0 and 1 go through BleCommandSender; any other type, or a null device,
        // goes to CommandSender.
        if ((device != null && device.product.protocolType == 1) || (device != null && device.product.protocolType == 0)) {
            this.joystickSender!!.sendJoystick(device, active, clampSpeed(speedX), clampSpeed(speedY))
        } else {
            this.genericSender?.sendJoystick(device, active, clampSpeed(speedX), clampSpeed(speedY))
        }

        synchronized(this) {
            val config = BleManager.instance.configuration

            // Checking and setting running under the lock keeps two quick inputs from both
            // starting a loop; run clears the flag in finally when it exits.
            if (config.isJoystickControlAutoEndingEnabled && !this.running) {
                this.running = true
                this.executor.execute(this)
            }
        }
    }

    // 摇杆输入停止后持续发送归零指令，直到超出配置的发送时长
    override fun run() {
        try {
            while (true) {
                val d = BleManager.instance.activeDevice
                val config = BleManager.instance.configuration

                // Uses the manager's active device, not the device last passed to
                // sendJoystickInput, and stops at once when there is none.
                if ((System.currentTimeMillis() - this.lastInputTime) >= config.joystickControllSendingDuration || d == null) {
                    break
                }

                // Within 150 ms of the last input nothing is sent; after that a zero-speed command
                // goes out on every 70 ms pass until the duration ends.
                if ((System.currentTimeMillis() - this.lastInputTime) > 150) {
                    if (d.product.protocolType != 1 && d.product.protocolType != 0) {
                        this.genericSender?.sendJoystick(d, false, 0, 0)
                    } else {
                        this.joystickSender?.sendJoystick(d, false, 0, 0)
                    }
                }

                Thread.sleep(70)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            this.running = false
        }
    }
}
