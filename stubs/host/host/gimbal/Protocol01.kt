// Host stand-in for the gimbal device, part of SimulatedGimbal: protocol 0/1 frames
// A5 5A | 55 AA, board, command, len, payload, CRC LE over the bytes from the board byte on
// (XMODEM after A5 5A, CCITT-FALSE after 55 AA). Board 00/01/02 is an axis (course, roll, pitch),
// 03 the system; parameters are read with "<axis> 06 p" and written with "<axis> 08 p 00 lo hi"
// (answered "03 06 lo hi"), or on protocol 1 with "02 0E code" / "02 0D code lo hi" (answered
// "03 0E code 00 lo hi"). Board 04 is the camera Wi-Fi.
package host.gimbal

internal object Protocol01 {

    fun onFrame(gimbal: SimulatedGimbal, frame: ByteArray) {
        if (frame.size < 7) return
        val a5 = frame[0] == 0xA5.toByte() && frame[1] == 0x5A.toByte()
        if (!a5 && !(frame[0] == 0x55.toByte() && frame[1] == 0xAA.toByte())) return
        val len = frame[4].toInt() and 0xFF
        if (frame.size != 7 + len) return
        val crc = SimulatedGimbal.toInt(frame.copyOfRange(frame.size - 2, frame.size)) and 0xFFFF
        if (crc != SimulatedGimbal.crc16(frame.copyOfRange(2, frame.size - 2), if (a5) 0 else 0xFFFF)) return
        val board = frame[2].toInt() and 0xFF
        val command = frame[3].toInt() and 0xFF
        val payload = frame.copyOfRange(5, 5 + len)
        if (!a5) return
        when {
            board <= 2 && command == 0x06 && payload.isNotEmpty() -> {
                // system parameter 0xab / 0xa5: the current course / pitch
                val value = gimbal.angleParam(payload) ?: gimbal.params[gimbal.key(board, 0x06, payload.copyOfRange(0, 1))] ?: ByteArray(2)
                gimbal.answer(frame(3, 0x06, value))
            }
            board <= 2 && command == 0x08 && payload.size >= 4 -> {
                val value = payload.copyOfRange(2, 4)
                gimbal.put(board, 0x06, payload.copyOfRange(0, 1), value)
                gimbal.answer(frame(3, 0x06, value))
            }
            board == 2 && command == 0x0E && payload.isNotEmpty() -> {
                val value = gimbal.params[gimbal.key(2, 0x0E, payload.copyOfRange(0, 1))] ?: ByteArray(2)
                gimbal.answer(frame(3, 0x0E, byteArrayOf(payload[0], 0) + value))
            }
            board == 2 && command == 0x0D && payload.size >= 3 -> {
                val value = payload.copyOfRange(1, 3)
                gimbal.put(2, 0x0E, payload.copyOfRange(0, 1), value)
                gimbal.answer(frame(3, 0x0E, byteArrayOf(payload[0], 0) + value))
            }
            // bluetooth firmware version: feature 1 and the version
            board == 0x10 && command == 0x00 -> {
                gimbal.answer(frame(0x10, 0x00, byteArrayOf(1) + (gimbal.params[gimbal.key(0x10, 0, ByteArray(0))] ?: ByteArray(2))))
            }
            // camera mode, confirmed with the camera type and mode
            board == 3 && command == 0x44 && payload.isNotEmpty() -> {
                gimbal.cameraMode = payload[0].toInt()
                gimbal.notify(frame(6, 0x01, byteArrayOf(1, payload[0])))
            }
            // the camera type the keyboard supports
            board == 3 && command == 0x47 -> gimbal.answer(frame(3, 0x48, gimbal.params[gimbal.key(3, 0x47, ByteArray(0))] ?: byteArrayOf(0)))
            // camera Wi-Fi: the networks in reach one frame each, the chosen SSID (a G6 puts the
            // camera id first) and password, and the state: 1 and the SSID once the camera joined
            board == 4 && command == 0x03 -> gimbal.cameraNetworks.keys.forEach { gimbal.answer(frame(4, 0x04, it.toByteArray())) }
            board == 4 && command == 0x04 && payload.isNotEmpty() -> {
                val g6 = gimbal.uuidType == "G6"
                gimbal.cameraId = if (g6) payload[0].toInt() else -1
                gimbal.cameraSsid = String(payload.copyOfRange(if (g6) 1 else 0, payload.size))
            }
            board == 4 && command == 0x05 -> gimbal.cameraPassword = String(payload)
            board == 4 && command == 0x01 -> {
                val joined = gimbal.cameraNetworks[gimbal.cameraSsid] == gimbal.cameraPassword
                gimbal.answer(frame(4, 0x02, byteArrayOf(if (joined) 1 else 0) + gimbal.cameraSsid.toByteArray()))
            }
            // joystick [FF, x LE, y LE]: the gimbal turns and reports its angles
            board == 0 && (command == 0x10 || command == 0x11) && payload.size >= 5 -> {
                gimbal.joystickX = SimulatedGimbal.toInt(payload.copyOfRange(1, 3))
                gimbal.joystickY = SimulatedGimbal.toInt(payload.copyOfRange(3, 5))
                gimbal.yaw += gimbal.joystickX
                gimbal.pitch += gimbal.joystickY
                pushState(gimbal)
            }
        }
    }

    /** "03 10": mode, pitch, course, roll (hundredths of a degree), battery. */
    fun pushState(gimbal: SimulatedGimbal) {
        gimbal.notify(frame(3, 0x10, byteArrayOf(gimbal.followMode.toByte()) + SimulatedGimbal.le(gimbal.pitch) +
            SimulatedGimbal.le(gimbal.yaw) + SimulatedGimbal.le(gimbal.roll) + byteArrayOf(gimbal.battery.toByte())))
    }

    /** "00 10": bits of byte 0 are cleared while a key is held (record 0x20, mode 0x02, control 0x10). */
    fun pushKeys(gimbal: SimulatedGimbal, record: Boolean, mode: Boolean, control: Boolean) {
        var keys = 0xFF
        if (record) keys = keys and 0x20.inv()
        if (mode) keys = keys and 0x02.inv()
        if (control) keys = keys and 0x10.inv()
        gimbal.notify(frame(0, 0x10, byteArrayOf(keys.toByte(), 0, 0, 0, 0)))
    }

    fun frame(board: Int, command: Int, payload: ByteArray): ByteArray {
        val head = byteArrayOf(0xA5.toByte(), 0x5A, board.toByte(), command.toByte(), payload.size.toByte()) + payload
        return head + SimulatedGimbal.le(SimulatedGimbal.crc16(head.copyOfRange(2, head.size), 0))
    }
}
