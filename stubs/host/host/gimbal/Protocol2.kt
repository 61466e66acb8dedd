// Host stand-in for the gimbal device, part of SimulatedGimbal: protocol 2 packets
// A5 5A | src | dst | cmd LE(2) = type << 13 | command set | enc | len LE(2) | payload | CRC-16/XMODEM LE,
// the CRC over the bytes between the header and itself. Types: 0 push, 1 set, 2 get; the gimbal
// answers a set with type 3 and a get with type 4, addressed to the app (03).
package host.gimbal

import android.os.Handler
import android.os.Looper

internal object Protocol2 {
    /** Command sets whose first payload byte selects the parameter (or firmware / index). */
    private val SELECTOR_COMMANDS = setOf(31, 32, 38, 62, 65)
    private const val APP = 3

    fun onFrame(gimbal: SimulatedGimbal, frame: ByteArray) {
        if (frame.size < 11 || frame[0] != 0xA5.toByte() || frame[1] != 0x5A.toByte()) return
        val len = SimulatedGimbal.toInt(frame.copyOfRange(7, 9)) and 0xFFFF
        if (frame.size != 11 + len) return
        val crc = SimulatedGimbal.toInt(frame.copyOfRange(frame.size - 2, frame.size)) and 0xFFFF
        if (crc != SimulatedGimbal.crc16(frame.copyOfRange(2, frame.size - 2), 0)) return
        val board = frame[3].toInt() and 0xFF
        val cmd = SimulatedGimbal.toInt(frame.copyOfRange(4, 6)) and 0xFFFF
        val type = cmd shr 13
        val set = cmd and 0x1FFF
        val payload = frame.copyOfRange(9, 9 + len)
        val selector = if (set in SELECTOR_COMMANDS && payload.isNotEmpty()) payload.copyOfRange(0, 1) else ByteArray(0)
        when (type) {
            0 -> onPush(gimbal, set, payload)
            1 -> {
                val value = payload.copyOfRange(selector.size, payload.size)
                gimbal.put(board, set, selector, value)
                gimbal.answer(packet(board, APP, 3, set, selector + byteArrayOf(0, 0)))
                applySet(gimbal, board, set, selector, value)
            }
            2 -> {
                // 81: the current course and pitch, the point a delay-photography path records;
                // 31 with 0xab / 0xa5: the current course / pitch
                val value = if (set == 81) SimulatedGimbal.le(gimbal.yaw) + SimulatedGimbal.le(gimbal.pitch)
                    else (if (set == 31) gimbal.angleParam(selector) else null) ?: gimbal.params[gimbal.key(board, set, selector)] ?: ByteArray(2)
                gimbal.answer(packet(board, APP, 4, set, selector + value))
            }
        }
    }

    /** State that a set changes besides its stored value. */
    private fun applySet(gimbal: SimulatedGimbal, board: Int, set: Int, selector: ByteArray, value: ByteArray) {
        when {
            // follow mode
            set == 50 && value.isNotEmpty() -> {
                gimbal.followMode = value[0].toInt()
                pushState(gimbal)
            }
            // back to the middle position
            set == 51 -> {
                gimbal.yaw = 0; gimbal.pitch = 0; gimbal.roll = 0
                pushState(gimbal)
            }
            // rotate an axis to an angle in tenths of a degree: [axis, angle LE]; arrival is pushed
            // as [axis, 0]
            set == 93 && value.size >= 3 -> {
                moveAxis(gimbal, value[0].toInt(), SimulatedGimbal.toInt(value.copyOfRange(1, 3)) * 10)
                pushState(gimbal)
                gimbal.notify(packet(board, APP, 0, 0x5D, byteArrayOf(value[0], 0)))
            }
            // delay-photography path [course LE, pitch LE]...: the gimbal reports the run (0x5A 1),
            // passes each point and reports the end (0x5A 0) once the path's duration (set 87, in
            // minutes) has passed on the looper clock
            set == 88 && value.size >= 4 -> {
                gimbal.notify(packet(board, APP, 0, 0x5A, byteArrayOf(1)))
                val duration = SimulatedGimbal.toInt(gimbal.params[gimbal.key(board, 87, ByteArray(0))] ?: ByteArray(2)) * 60_000L
                val points = value.size / 4
                for (i in 0 until points) Handler(Looper.getMainLooper()).postDelayed({
                    gimbal.yaw = SimulatedGimbal.toInt(value.copyOfRange(i * 4, i * 4 + 2))
                    gimbal.pitch = SimulatedGimbal.toInt(value.copyOfRange(i * 4 + 2, i * 4 + 4))
                    pushState(gimbal)
                    if (i == points - 1) gimbal.notify(packet(board, APP, 0, 0x5A, byteArrayOf(0)))
                }, if (points > 1) duration * i / (points - 1) else duration)
            }
            // system parameter 0xab (course) / 0xa5 (pitch) target angle in hundredths of a degree
            set == 31 && selector.isNotEmpty() && value.size >= 2 -> {
                val angle = SimulatedGimbal.toInt(value.copyOfRange(0, 2))
                when (selector[0].toInt() and 0xFF) {
                    0xab -> { gimbal.yaw = angle; pushState(gimbal) }
                    0xa5 -> { gimbal.pitch = angle; pushState(gimbal) }
                }
            }
        }
    }

    private fun moveAxis(gimbal: SimulatedGimbal, axis: Int, angle: Int) {
        when (axis) {
            0 -> gimbal.yaw = angle
            1 -> gimbal.roll = angle
            else -> gimbal.pitch = angle
        }
    }

    private fun onPush(gimbal: SimulatedGimbal, set: Int, payload: ByteArray) {
        when (set) {
            // joystick speeds [tapped, x LE, y LE]: the gimbal turns and reports its angles
            14 -> if (payload.size >= 5) {
                gimbal.joystickX = SimulatedGimbal.toInt(payload.copyOfRange(1, 3))
                gimbal.joystickY = SimulatedGimbal.toInt(payload.copyOfRange(3, 5))
                gimbal.yaw += gimbal.joystickX
                gimbal.pitch += gimbal.joystickY
                pushState(gimbal)
            }
            // camera mode: confirmed by a camera-mode push [brand, model LE, mode]
            0x1A -> if (payload.isNotEmpty()) {
                gimbal.cameraMode = payload[0].toInt()
                gimbal.notify(packet(4, APP, 0, 0x18, byteArrayOf(1, 0, 0, payload[0])))
            }
        }
    }

    fun pushState(gimbal: SimulatedGimbal) {
        val data = byteArrayOf(gimbal.followMode.toByte()) + SimulatedGimbal.le(gimbal.pitch) +
            SimulatedGimbal.le(gimbal.roll) + SimulatedGimbal.le(gimbal.yaw) + byteArrayOf(0)
        gimbal.notify(packet(4, APP, 0, 0x1E, data))
    }

    /**
     * Key push 0x16: bits of byte 0 are cleared while a key is held (record 0x20, mode 0x02, control
     * 0x10); bytes 6-7 are the zoom wheel's turn (positive: zoom in).
     */
    fun pushKeys(gimbal: SimulatedGimbal, record: Boolean, mode: Boolean, control: Boolean, wheel: Int = 0) {
        var keys = 0xFF
        if (record) keys = keys and 0x20.inv()
        if (mode) keys = keys and 0x02.inv()
        if (control) keys = keys and 0x10.inv()
        gimbal.notify(packet(4, APP, 0, 0x16, byteArrayOf(keys.toByte()) + ByteArray(5) + SimulatedGimbal.le(wheel) + ByteArray(2)))
    }

    /** Key function push 0x50 [function, value LE]: 0 photo, 1 video, 2 mode, 3 camera switch, 4 parameter. */
    fun pushKeyFunction(gimbal: SimulatedGimbal, function: Int, value: Int) {
        gimbal.notify(packet(4, APP, 0, 0x50, byteArrayOf(function.toByte()) + SimulatedGimbal.le(value)))
    }

    fun packet(src: Int, dst: Int, type: Int, set: Int, payload: ByteArray): ByteArray {
        val head = byteArrayOf(0xA5.toByte(), 0x5A, src.toByte(), dst.toByte()) + SimulatedGimbal.le((type shl 13) or set) +
            byteArrayOf(0) + SimulatedGimbal.le(payload.size) + payload
        return head + SimulatedGimbal.le(SimulatedGimbal.crc16(head.copyOfRange(2, head.size), 0))
    }
}
