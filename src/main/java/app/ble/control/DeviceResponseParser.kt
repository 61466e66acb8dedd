/*
 * Decodes frames sent by a connected BLE gimbal and turns them into ResponseEvents. Bytes passed
 * to parseData go to a RawFrameParser. parseFrame takes one whole frame, builds a hex key from its
 * first four bytes and routes it to a handler. Unrequested frames (status, keys, camera mode,
 * clicks) update the cache and dispatch events with no task, and some only when the value has
 * changed. Reply frames are checked against RequestQueue's current WriteRequest through
 * matchesResponse before the cache is updated and an event tied to that task is dispatched.
 * Key-press timing, the last key state and a zoom-initialised flag are kept per instance across
 * frames.
 */
package app.ble.control

import android.util.Log
import app.ble.core.ProtocolUtils
import app.ble.request.WriteRequest
import app.ble.request.RequestQueue
import app.upgrade.BleOtaUpgrader
import com.telnevia.ble.data.CameraMode
import com.telnevia.ble.data.DelayPhotography
import com.telnevia.ble.data.GimbalParam
import com.telnevia.ble.data.GimbalState
import com.telnevia.ble.data.JoystickSetting
import com.telnevia.ble.data.KeyClick
import com.telnevia.ble.data.KeyState
import com.telnevia.ble.data.KeyboardWifiState
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.FirmwareVersion
import com.telnevia.ble.entity.ResponseEvent
import com.snail.easyble.core.Ble
import com.snail.easyble.util.BleUtils

class DeviceResponseParser(
    device: BleDevice
) : DeviceParser(device) {

    /**
     * Gets every chunk handed to parseData; its callback is assigned in init.
     */
    private val frameParser = RawFrameParser()
    /**
     * Time the record key was first seen pressed; 0 means it is not being held.
     */
    private var pressStartTime = 0L
    /**
     * Set once a long press has been dispatched for the current hold, so it fires only once and
     * the short click on release is suppressed.
     */
    private var longPressFired = false
    /**
     * False until updateZoom returns true for a status frame; cleared again by the "A5 5A 03 49"
     * frame, so zoom is re-read.
     */
    private var initialized = false
    /**
     * Null before the first key frame, so the first decoded KeyState is always dispatched.
     */
    private var lastKeyState: KeyState? = null

    /**
     * No framing is done here; the frame parser decides where frames start and end.
     */
    override fun parseData(data: ByteArray) {
        frameParser.parse(data)
    }

    /**
     * The callback is assigned before the ability read is sent, so a reply to that read is handled
     * with a callback already in place.
     */
    init {
        register()
        frameParser.callback = RawBytesCallback(this)
        BleOtaUpgrader.readAbility(
            Ble.getInstance().getConnection(device),
            VersionReadCallback(this)
        )
    }

    internal fun parseFrame(data: ByteArray) {
        // Frames shorter than a handler's fixed indexes throw here; the exception is logged with
        // the frame in hex and the frame is dropped.
        try {
            // The key is the first four bytes in hex, trimmed so it compares equal to the literal
            // keys below, e.g. "A5 5A 03 10".
            val cmd = BleUtils.bytesToHexString(
                byteArrayOf(data[0], data[1], data[2], data[3])
            ).trim()

            // Across these cases bytes 0-4 are the header and the last two bytes are dropped from
            // payloads, hence copyOfRange(5, size - 2). A key with no case is ignored without an
            // event.
            when (cmd) {
                "A5 5A 03 99" -> { handleStatusFrame(data); return }
                "A5 5A 03 10" -> { handleGimbalState(data.copyOfRange(5, data.size - 2), data); return }
                "A5 5A 00 10" -> { handleKeyState(data.copyOfRange(5, data.size - 2), true, data); return }
                "A5 5A 06 01" -> {
                    // Camera type and mode are taken from bytes 5 and 6, cached, and sent as event
                    // 49 without any request matching.
                    cache.cameraType = data[5].toInt()
                    cache.cameraMode = data[6].toInt()
                    dispatchEvent(null, ResponseEvent(device, 49, 0, CameraMode(data[5].toInt(), data[6].toInt())).setRaw(data))
                    return
                }
                "A5 5A 03 0E" -> { handleCacheUpdate(cmd, data); return }
                "A5 5A 03 40" -> { handleJoystickSetting(cmd, data); return }
                "A5 5A 03 06" -> { handleGimbalParam(cmd, data); return }
                "A5 5A 03 45" -> { dispatchEvent(null, ResponseEvent(device, 47, 0, KeyClick(4, false)).setRaw(data)); return }
                "A5 5A 03 46" -> { dispatchEvent(null, ResponseEvent(device, 47, 0, KeyClick(1, false)).setRaw(data)); return }
                "A5 5A 03 48" -> { handleKeyboardCameraType(cmd, data); return }
                "A5 5A 01 11" -> { handleFirmwareType(cmd, data); return }
                "A5 5A 03 12" -> { handleStringResponse(cmd, data.copyOfRange(5, data.size - 2)); return }
                "A5 5A 03 70" -> { handleDelayPhotography(cmd, data); return }
                "A5 5A 04 02" -> { handleWifiState(cmd, data); return }
                "A5 5A 04 04" -> {
                    // Sent without matching a task; the payload between the header and the last
                    // two bytes is attached.
                    dispatchEvent(null, ResponseEvent(device, null, 19, 2, true, data.copyOfRange(5, data.size - 2)).setRaw(data))
                    return
                }
                "A5 5A 05 01" -> {
                    // Byte 5 picks the action: 0x1f is a short click on key 0, 0x3f a long press
                    // on key 0, 0x2f event 39; any other value sends nothing.
                    when (data[5]) {
                        0x1f.toByte() -> dispatchEvent(null, ResponseEvent(device, 47, 0, KeyClick(0, false)).setRaw(data))
                        0x2f.toByte() -> dispatchEvent(null, ResponseEvent(device, 39, 0).setRaw(data))
                        0x3f.toByte() -> dispatchEvent(null, ResponseEvent(device, 47, 0, KeyClick(0, true)).setRaw(data))
                    }
                    return
                }
                "A5 5A 03 49" -> { clearInitialized(); return }
                "A5 5A 04 06" -> {
                    // Only a zero in byte 5 produces event 36.
                    if (data[5] == 0.toByte()) {
                        dispatchEvent(null, ResponseEvent(device, 36, 0).setRaw(data))
                    }
                    return
                }
                "A5 5A 10 00" -> { onFirmwareVersion(cmd, data); return }
                "A5 5A 11 04" -> { handleAckByte(cmd, data); return }
                "A5 5A 10 01" -> { handleSysAck(cmd, data); return }
                "55 AA 05 03" -> { handleSimpleAck(cmd, data); return }
                "A5 5A 11 01" -> { dispatchEvent(null, ResponseEvent(device, 74, 0, data[5]).setRaw(data)); return }
                "A5 5A 11 03" -> { dispatchEvent(null, ResponseEvent(device, 75, 0, data[5]).setRaw(data)); return }
                "A5 5A 11 02" -> { dispatchEvent(null, ResponseEvent(device, 76, 0, data[5]).setRaw(data)); return }
                "A5 5A 03 56" -> { handleRawResponse(cmd, data); return }
                "A5 5A 03 02" -> { handleShootingScene(cmd, data); return }
            }
        } catch (e: Exception) {
            Ble.getInstance().logger.handleLog(
                Log.ERROR, "解析异常: $e, 数据：${BleUtils.bytesToHexString(data)}", 0, "FeiyuBleLib"
            )
        }
    }

    /**
     * A status frame holds a key block at bytes 5-9 and a gimbal block at bytes 10-17. The key
     * block is five bytes and is passed as not shifted, so both zoom paths in handleKeyState are
     * skipped. Zoom is read here instead, from the low nibble of byte 6 and from byte 7, until
     * updateZoom reports success.
     */
    private fun handleStatusFrame(data: ByteArray) {
        handleGimbalState(data.copyOfRange(10, 18), data)
        handleKeyState(data.copyOfRange(5, 10), false, data)
        if (!initialized) {
            initialized = updateZoom(data[6].toInt() and 0x0F, data[7].toInt())
        }
    }

    /**
     * Payload layout: byte 0 low nibble is the mode, bytes 1-2 pitch, 3-4 course, 5-6 roll, each a
     * 16-bit value divided by 100 (a raw 4000 becomes 40.0). An optional byte 7 is the sub-mode,
     * otherwise -1. Payloads under 7 bytes are ignored.
     */
    private fun handleGimbalState(payload: ByteArray, raw: ByteArray) {
        if (payload.size >= 7) {
            val mode = payload[0].toInt() and 0x0F
            // Mode nibbles above 3 become -1 before the product-specific swap.
            val safeMode = if (mode > 3) -1 else mode
            val gimbalMode = ProtocolUtils.swapModeIfNotAk(device, safeMode)
            var subMode = -1
            if (payload.size > 7) subMode = payload[7].toInt() and 0xFF
            val pitch = ProtocolUtils.bytesToInt(false, payload[1], payload[2]) / 100.0f
            val course = ProtocolUtils.bytesToInt(false, payload[3], payload[4]) / 100.0f
            val roll = ProtocolUtils.bytesToInt(false, payload[5], payload[6]) / 100.0f
            // The constructor takes course, roll, pitch in that order, which is not the payload
            // order.
            val gimbalState = GimbalState(gimbalMode, course, roll, pitch, subMode)
            // Only a change from the cached state is dispatched, so repeated identical status
            // frames raise no event.
            if (gimbalState != cache.gimbalState) {
                dispatchEvent(null, ResponseEvent(device, 48, 0, gimbalState).setRaw(raw))
                cache.gimbalState = gimbalState
            }
        }
    }

    /**
     * Key bits in payload byte 0 are active-low: a cleared bit means pressed. Series "A" swaps the
     * bits for mode (0x20) and record (0x02) compared with other products; control is 0x10 for
     * all.
     */
    private fun handleKeyState(payload: ByteArray, isPayloadShifted: Boolean, raw: ByteArray) {
        val keyState = KeyState()
        val recKeyPressed: Boolean
        if ("A" == device.product.series) {
            keyState.isModeKeyPressed = (payload[0].toInt() and 0x20) == 0
            recKeyPressed = (payload[0].toInt() and 0x02) == 0
        } else {
            keyState.isModeKeyPressed = (payload[0].toInt() and 0x02) == 0
            recKeyPressed = (payload[0].toInt() and 0x20) == 0
        }
        keyState.isRecKeyPressed = recKeyPressed
        keyState.isControlKeyPressed = (payload[0].toInt() and 0x10) == 0

        // A KeyState event is raised only when it differs from the previous one.
        if (lastKeyState != keyState) {
            dispatchEvent(null, ResponseEvent(device, 44, 0, keyState).setRaw(raw))
            lastKeyState = keyState
        }

        // Long-press timing is only checked when a frame arrives, and SPG2 is excluded. Example:
        // pressed frames at 0, 800 and 1600 ms fire the long press at 1600, and release then only
        // resets. Releasing after 800 ms sends a short click instead.
        if (FYProduct.Model.SPG2 != device.product.model) {
            if (recKeyPressed) {
                // The first pressed frame only records the start time.
                if (pressStartTime == 0L) {
                    pressStartTime = System.currentTimeMillis()
                } else if (!longPressFired && System.currentTimeMillis() - pressStartTime > 1500) {
                    longPressFired = true
                    dispatchEvent(null, ResponseEvent(device, 47, 0, KeyClick(0, true)).setRaw(raw))
                }
            } else {
                if (pressStartTime > 0 && !longPressFired) {
                    dispatchEvent(null, ResponseEvent(device, 47, 0, KeyClick(0, false)).setRaw(raw))
                }
                longPressFired = false
                pressStartTime = 0L
            }
        }

        // Zoom response code is worked out only for "A5 5A 00 10" frames, and is used only when
        // the payload is shorter than 7 bytes.
        if (isPayloadShifted) {
            // Code handed to updateZoom: 0, 1, or 2 when none of the cases below applies
            var response = 2
            // Bit 0x04 clear gives 1. Bit 0x04 set with 0x08 clear leaves 2. With both set, the
            // result is 0 unless the product is neither VIMBLE nor SPG2 and bit 0x02 is clear;
            // then pitch direction is weighed against the cached reverse flag.
            if ((payload[0].toInt() and 0x04) != 0) {
                if ((payload[0].toInt() and 0x08) != 0) {
                    if ("VIMBLE" != device.product.series &&
                        FYProduct.Model.SPG2 != device.product.model &&
                        (payload[0].toInt() and 0x02) == 0) {
                        // Bytes 3-4 as a signed 16-bit value; only its sign is used.
                        val pitchIsForward = ProtocolUtils.bytesToShort(false, payload[3], payload[4])
                        // Outcomes, with reverse flag r: pitch > 0 with r == 0 gives 1; pitch < 0
                        // with r > 0 gives 1; pitch < 0 with r == 0 gives 2; pitch > 0 with r < 0
                        // gives 0; pitch > 0 with r > 0 stays 2; pitch < 0 with r < 0, or pitch 0,
                        // gives 0. No cached flag gives 0.
                        if (cache.joystickPitchIfReverse != null) {
                            if (pitchIsForward > 0 && cache.joystickPitchIfReverse!! == 0) {
                                response = 1
                            } else if (pitchIsForward < 0 && cache.joystickPitchIfReverse!! > 0) {
                                response = 1
                            } else if (pitchIsForward < 0 && cache.joystickPitchIfReverse!! == 0) {
                                response = 2
                            } else if (pitchIsForward > 0) {
                                if (cache.joystickPitchIfReverse!! <= 0) response = 0
                            } else {
                                response = 0
                            }
                        } else {
                            response = 0
                        }
                    } else {
                        response = 0
                    }
                }
            } else {
                response = 1
            }
            if (payload.size < 7) {
                updateZoom(response, -1)
            }
        }

        // In a 7-byte payload, byte 5 carries zoom: a high nibble of 0x10 marks it, the low nibble
        // is the status and byte 6 the point. Any other high nibble skips the update.
        if (payload.size >= 7) {
            val zoomStatus = payload[5].toInt() and 0x0F
            val zoomPoint = payload[5].toInt() and 0xF0
            if (zoomPoint == 16) {
                updateZoom(zoomStatus, payload[6].toInt())
            }
        }
    }

    /**
     * Byte 5 is the feature; only feature 1 answering the current matched WriteRequest is used.
     * Bytes 6-7 become the Bluetooth firmware version, which is cached and then dispatched for
     * that task; anything else is dropped silently.
     */
    private fun onFirmwareVersion(cmd: String, data: ByteArray) {
        val task = RequestQueue.instance.currentTask
        val feature = data[5]
        if (task is WriteRequest) {
            if (matchesResponse(task.reqTag, cmd, feature.toInt()) && feature.toInt() == 1) {
                val version = ProtocolUtils.bytesToInt(false, data[6], data[7])
                val firmwareVersion = FirmwareVersion(Firmware.Type.BLUETOOTH, version)
                cache.setFirmwareVersion(Firmware.Type.BLUETOOTH, firmwareVersion)
                dispatchEvent(task, buildEvent(task, firmwareVersion).setRaw(data))
            }
        }
    }

    /**
     * Same rule as onFirmwareVersion: a matched request and feature 1, with no value in the event.
     */
    private fun handleSysAck(cmd: String, data: ByteArray) {
        val task = RequestQueue.instance.currentTask
        val feature = data[5]
        if (task is WriteRequest && matchesResponse(task.reqTag, cmd, feature.toInt()) && feature.toInt() == 1) {
            dispatchEvent(task, buildEvent(task, null).setRaw(data))
        }
    }

    /**
     * Lets the next status frame call updateZoom again.
     */
    private fun clearInitialized() {
        initialized = false
    }

    /**
     * Bytes 7-8 are the 16-bit value and byte 5 the feature used in matching. The cache is written
     * before the set check, so it changes even when the echo does not match.
     */
    private fun handleCacheUpdate(cmd: String, data: ByteArray) {
        val subArray = data.copyOfRange(7, 9)
        val value16Bit = ProtocolUtils.bytesToShort(false, *subArray)
        val task = RequestQueue.instance.currentTask
        if (task is WriteRequest && matchesResponse(task.reqTag, cmd, data[5].toInt())) {
            cache.updateCache(task.command, value16Bit.toInt())
            // A set request completes only when the device echoes exactly the bytes sent; on a
            // mismatch no event is sent. A get request returns the value.
            val event = if (task.isSetRequest) {
                if (!task.data.contentEquals(subArray)) return
                buildEvent(task, null)
            } else {
                buildEvent(task, value16Bit)
            }
            dispatchEvent(task, event.setRaw(data))
        }
    }

    /**
     * Custom scenes count as supported only when byte 5 is exactly 1; the raw byte goes into the
     * event.
     */
    private fun handleShootingScene(cmd: String, data: ByteArray) {
        val task = RequestQueue.instance.currentTask
        if (task is WriteRequest && matchesResponse(task.reqTag, cmd, null)) {
            cache.supportCustomShootingScene = data[5].toInt() == 1
            dispatchEvent(task, buildEvent(task, data[5]).setRaw(data))
        }
    }

    /**
     * Sends byte 5 to the matched task with no cache change.
     */
    private fun handleAckByte(cmd: String, data: ByteArray) {
        val task = RequestQueue.instance.currentTask
        if (task is WriteRequest && matchesResponse(task.reqTag, cmd, null)) {
            dispatchEvent(task, buildEvent(task, data[5]).setRaw(data))
        }
    }

    /**
     * Bytes 6-9 are pitch reverse, course reverse, pitch speed and course speed; they are cached
     * before the set check, and handleKeyState later reads the pitch reverse value.
     */
    private fun handleJoystickSetting(cmd: String, data: ByteArray) {
        val task = RequestQueue.instance.currentTask
        if (task is WriteRequest && matchesResponse(task.reqTag, cmd, data[5].toInt())) {
            cache.joystickPitchIfReverse = data[6].toInt()
            cache.joystickCourseIfReverse = data[7].toInt()
            cache.joystickPitchSpeed = data[8].toInt()
            cache.joystickCourseSpeed = data[9].toInt()
            val event = if (task.isSetRequest) {
                // A set request must have sent exactly these four bytes, in frame order.
                val expected = byteArrayOf(data[6], data[7], data[8], data[9])
                if (!task.data.contentEquals(expected)) return
                buildEvent(task, null)
            } else {
                // The constructor receives bytes 7, 9, 6 and 8 in that order.
                buildEvent(task, JoystickSetting(data[7].toInt(), data[9].toInt(), data[6].toInt(), data[8].toInt()))
            }
            dispatchEvent(task, event.setRaw(data))
        }
    }

    /**
     * The payload without header and last two bytes goes to parseFirmware together with the full
     * frame.
     */
    private fun handleRawResponse(cmd: String, data: ByteArray) {
        val task = RequestQueue.instance.currentTask
        if (task is WriteRequest && matchesResponse(task.reqTag, cmd, null)) {
            val payload = data.copyOfRange(5, data.size - 2)
            parseFirmware(task, payload, data)
        }
    }

    private fun handleSimpleAck(cmd: String, data: ByteArray) {
        val task = RequestQueue.instance.currentTask
        // Byte 5 is the feature that must match the request.
        if (task is WriteRequest && matchesResponse(task.reqTag, cmd, data[5].toInt())) {
            dispatchEvent(task, buildEvent(task, null).setRaw(data))
        }
    }

    private fun handleFirmwareType(cmd: String, data: ByteArray) {
        val task = RequestQueue.instance.currentTask
        if (task is WriteRequest && matchesResponse(task.reqTag, cmd, null)) {
            // Byte 4 is the length of the value that follows; for length 2, bytes 5-6 are read as
            // one number.
            val length = data[4]
            val version = data.copyOfRange(5, length + 5)
            val value = ProtocolUtils.bytesToInt(false, *version)

            var type: Firmware.Type? = null
            // For multi-camera products the cached camera type (set by handleKeyboardCameraType)
            // picks the firmware kind: 1 Sony, 2 Panasonic, 3 Canon. Any other value, or a
            // single-camera product, falls back to KEYBOARD, so the camera type reply must come
            // first for a camera kind.
            if (device.product.propConnectingCamera.isMultiCameraFirmware) {
                when (cache.keyboardSupportCameraType) {
                    1 -> type = Firmware.Type.SONY
                    2 -> type = Firmware.Type.PANASONIC
                    3 -> type = Firmware.Type.CANON
                }
            }
            if (type == null) type = Firmware.Type.KEYBOARD

            val firmwareVersion = FirmwareVersion(type, value)
            cache.setFirmwareVersion(type, firmwareVersion)
            dispatchEvent(task, buildEvent(task, firmwareVersion).setRaw(data))
        }
    }

    private fun handleKeyboardCameraType(cmd: String, data: ByteArray) {
        val task = RequestQueue.instance.currentTask
        if (task is WriteRequest && matchesResponse(task.reqTag, cmd, null)) {
            // Same length-prefixed value as handleFirmwareType.
            val length = data[4]
            val version = data.copyOfRange(5, length + 5)
            val value = ProtocolUtils.bytesToInt(false, *version)
            cache.keyboardSupportCameraType = value
            // Firmware type is the camera type plus 2, e.g. 1 gives 3.
            cache.keyboardFirmwareType = value + 2
            dispatchEvent(task, buildEvent(task, value).setRaw(data))
        }
    }

    private fun handleGimbalParam(cmd: String, data: ByteArray) {
        val task = RequestQueue.instance.currentTask
        if (task is WriteRequest && matchesResponse(task.reqTag, cmd, null)) {
            // Bytes 5-6 are the value and are cached before the set check.
            val value16Bit = ProtocolUtils.bytesToInt(false, data[5], data[6])
            cache.updateCache(task.command, value16Bit.toInt())
            var keyIndex = task.subId
            // A frame of exactly 10 bytes carries the key index in byte 7; otherwise the request's
            // subId is used.
            if (data.size == 10) keyIndex = data[7].toInt() and 0xFF

            val event = if (task.isSetRequest) {
                // A set request must have sent a zero byte followed by the echoed value bytes.
                val expected = byteArrayOf(0, data[5], data[6])
                if (!task.data.contentEquals(expected)) return
                // Commands 77, 78 and 79 are per-key parameters, answered with GimbalParam; for a
                // set the value in it is 0.
                if (task.command == 77 || task.command == 79 || task.command == 78) {
                    buildEvent(task, GimbalParam(keyIndex, 0))
                } else {
                    buildEvent(task, null)
                }
            } else {
                if (task.command == 77 || task.command == 79 || task.command == 78) {
                    cache.setSysParam(task.command, keyIndex, value16Bit)
                    buildEvent(task, GimbalParam(keyIndex, value16Bit))
                } else if (task.command == 20) {
                    buildEvent(task, FirmwareVersion(Firmware.Type.GIMBAL, value16Bit))
                } else {
                    buildEvent(task, value16Bit)
                }
            }
            dispatchEvent(task, event.setRaw(data))
        }
    }

    private fun handleStringResponse(cmd: String, payload: ByteArray) {
        val task = RequestQueue.instance.currentTask
        if (task is WriteRequest && matchesResponse(task.reqTag, cmd, null)) {
            // Kotlin decodes the bytes as UTF-8 and trim drops surrounding whitespace before
            // caching.
            var str = String(payload).trim()
            cache.updateCache(task.command, str)
            // The raw bytes attached are the stripped payload, not the whole frame.
            dispatchEvent(task, buildEvent(task, str).setRaw(payload))
        }
    }

    /**
     * Wi-Fi state is reported whether or not it was requested. A matched request gets the event;
     * otherwise event 18 goes out with no task. Byte 5 is the state and bytes 6 to size-3 the
     * rest.
     */
    private fun handleWifiState(cmd: String, data: ByteArray) {
        var event: ResponseEvent
        var task = RequestQueue.instance.currentTask as? WriteRequest
        if (task != null && matchesResponse(task.reqTag, cmd, null)) {
            event = buildEvent(task, KeyboardWifiState(data[5].toInt(), 0, data.copyOfRange(6, data.size - 2)))
        } else {
            task = null
            val wifiState = KeyboardWifiState(data[5].toInt(), 0, data.copyOfRange(6, data.size - 2))
            event = ResponseEvent(device, 18, 0, wifiState)
        }
        dispatchEvent(task, event.setRaw(data))
    }

    private fun handleDelayPhotography(cmd: String, data: ByteArray) {
        val task = RequestQueue.instance.currentTask
        // Byte 5 is both the feature used in matching and the sub-type below.
        var code = data[5].toInt()
        if (task is WriteRequest && matchesResponse(task.reqTag, cmd, code)) {
            val event: ResponseEvent

            // For protocol type 0 the code is reduced to its last decimal digit by the loop, e.g.
            // 25 becomes 5. Codes 0 and 2 take byte 6, codes 5 and 6 a 16-bit value from bytes
            // 6-7, and others yield 0.
            if (device.product.protocolType == 0) {
                while (code >= 10) code -= 10
                val value = when (code) {
                    0, 2 -> data[6].toShort()
                    5, 6 -> ProtocolUtils.bytesToShort(true, data[6], data[7])
                    else -> 0.toShort()
                }
                event = buildEvent(task, value.toInt())
            } else {
                // Other protocols: the code picks which pair of cache fields bytes 6-9 fill. Code
                // 0 caches and dispatches the state at once; codes 4 and 7 or above cache nothing
                // but still dispatch.
                when (code) {
                    0 -> {
                        cache.delayPhotographyState = data[6].toInt()
                        dispatchEvent(task, buildEvent(task, data[6].toInt()).setRaw(data))
                    }
                    1 -> {
                        cache.delayPhotographyPitchTotalPoints = ProtocolUtils.bytesToInt(false, data[6], data[7])
                        cache.delayPhotographyCourseTotalPoints = ProtocolUtils.bytesToInt(false, data[8], data[9])
                    }
                    2 -> {
                        cache.delayPhotographyPitchCurrentPoint = ProtocolUtils.bytesToInt(false, data[6], data[7])
                        cache.delayPhotographyCourseCurrentPoint = ProtocolUtils.bytesToInt(false, data[8], data[9])
                    }
                    3 -> {
                        cache.delayPhotographyPitchCurrentAngle = ProtocolUtils.bytesToInt(false, data[6], data[7])
                        cache.delayPhotographyCourseCurrentAngle = ProtocolUtils.bytesToInt(false, data[8], data[9])
                    }
                    5 -> {
                        cache.delayPhotographyPitchAngleRange = ProtocolUtils.bytesToInt(false, data[6], data[7])
                        cache.delayPhotographyCourseAngleRange = ProtocolUtils.bytesToInt(false, data[8], data[9])
                    }
                    6 -> {
                        cache.delayPhotographyPitchPhysicsAngle = ProtocolUtils.bytesToInt(false, data[6], data[7])
                        cache.delayPhotographyCoursePhysicsAngle = ProtocolUtils.bytesToInt(false, data[8], data[9])
                    }
                }
                // Code 0 has already dispatched, so return here stops a second event.
                if (code == 0) return
                // Built from bytes 8-9 then 6-7 read as signed shorts, so values above 32767 come
                // out negative.
                event = buildEvent(task, DelayPhotography(
                    ProtocolUtils.bytesToShort(false, data[8], data[9]).toInt(),
                    ProtocolUtils.bytesToShort(false, data[6], data[7]).toInt()
                ))
            }
            dispatchEvent(task, event.setRaw(data))
        }
    }

    // Maps the sent request command to the response command it expects, then compares with the received one
    private fun matchesResponse(expectedCmd: String, actualCmd: String, expectedFeature: Int?): Boolean {
        val utils = ProtocolUtils
        // Replies often carry a different command than the request; e.g. a request starting "A5 5A
        // 02 0D" expects "A5 5A 03 0E" followed by the request's text from index 11, which keeps
        // any bytes after the four-byte key. Requests with no case expect their own command back.
        val normalizedExpected = when {
            utils.appendHexByte("A5 5A 00 40", 7) == expectedCmd -> utils.appendHexByte("A5 5A 03 40", 6)
            utils.appendHexByte("A5 5A 00 40", 6) == expectedCmd -> utils.appendHexByte("A5 5A 03 40", 6)
            expectedCmd.startsWith("A5 5A 02 0D") || expectedCmd.startsWith("A5 5A 02 0E") -> "A5 5A 03 0E" + expectedCmd.substring(11)
            expectedCmd.startsWith("A5 5A 00 06") || expectedCmd.startsWith("A5 5A 00 08") ||
            expectedCmd.startsWith("A5 5A 02 08") || expectedCmd.startsWith("A5 5A 01 08") ||
            expectedCmd.startsWith("A5 5A 00 06") || expectedCmd.startsWith("A5 5A 02 06") ||
            expectedCmd.startsWith("A5 5A 01 06") -> utils.appendHexByte("A5 5A 03 06", null)
            utils.appendHexByte("A5 5A 03 47", 0) == expectedCmd -> utils.appendHexByte("A5 5A 03 48", null)
            utils.appendHexByte("55 AA 01 10", 31) == expectedCmd -> utils.appendHexByte("A5 5A 01 11", null)
            utils.appendHexByte("A5 5A 00 12", null) == expectedCmd -> utils.appendHexByte("A5 5A 03 12", null)
            // For protocol type 0 the expected key uses the feature; otherwise the request's bytes
            // after the key are kept.
            expectedCmd.startsWith("A5 5A 02 70") || expectedCmd.startsWith("A5 5A 00 70") ->
                if (device.product.protocolType == 0) utils.appendHexByte("A5 5A 03 70", expectedFeature)
                else "A5 5A 03 70" + expectedCmd.substring(11)
            utils.appendHexByte("A5 5A 04 01", 0xFF) == expectedCmd -> utils.appendHexByte("A5 5A 04 02", null)
            "A5 5A 04 03" == expectedCmd -> utils.appendHexByte("A5 5A 04 04", null)
            utils.appendHexByte("55 AA 05 02", 0x0F) == expectedCmd -> utils.appendHexByte("55 AA 05 03", expectedFeature)
            utils.appendHexByte("A5 5A 10 01", 0) == expectedCmd -> utils.appendHexByte("A5 5A 10 01", expectedFeature)
            utils.appendHexByte("A5 5A 10 00", 0) == expectedCmd -> utils.appendHexByte("A5 5A 10 00", expectedFeature)
            utils.appendHexByte("A5 5A 03 55", null) == expectedCmd -> utils.appendHexByte("A5 5A 03 56", null)
            "A5 5A 02 02" == expectedCmd -> utils.appendHexByte("A5 5A 03 02", null)
            else -> expectedCmd
        }
        // The received key goes through appendHexByte with the same feature, so keys built with
        // the feature line up with the mapped value; a different feature byte in the reply fails
        // the match.
        return normalizedExpected == utils.appendHexByte(actualCmd, expectedFeature)
    }
}
