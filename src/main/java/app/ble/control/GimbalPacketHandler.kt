/*
 * Decodes gimbal packets for one BleDevice: raw bytes enter through parseData into a
 * CmdFrameParser whose callback is a FrameCallback built on this handler, and dispatchPacket takes
 * one parsed Packet at a time. dispatchPacket keeps only packets whose command code is 0x03 or has
 * low byte 0xff, pairs each with the request at the head of RequestQueue when their tags agree,
 * then routes by source id and sub-command. The handlers read fixed byte offsets, write the
 * results into the shared cache, and then either answer the matched request through buildEvent or
 * send an unsolicited ResponseEvent with a numeric type. A payload that is too short throws inside
 * a handler; dispatchPacket catches it, logs the frame in hex and fails the matched request.
 */
package app.ble.control

import app.ble.request.BaseRequest
import app.ble.request.RequestQueue
import app.ble.core.ProtocolUtils
import android.util.Log
import android.util.SparseArray
import com.telnevia.ble.data.CameraMode
import com.telnevia.ble.data.CustomMotorStrength
import com.telnevia.ble.data.DelayPhotography
import com.telnevia.ble.data.DelayPhotographyVariable
import com.telnevia.ble.data.DeviceInfo
import com.telnevia.ble.data.GimbalParam
import com.telnevia.ble.data.GimbalState
import com.telnevia.ble.data.KeyClick
import com.telnevia.ble.data.KeyFunction
import com.telnevia.ble.data.KeyState
import com.telnevia.ble.data.KeyboardWifiState
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.FirmwareVersion
import com.telnevia.ble.entity.ResponseEvent
import com.snail.easyble.core.Ble
import com.snail.easyble.util.BleUtils
import java.nio.ByteBuffer

class GimbalPacketHandler(device: BleDevice) : DeviceParser(device){
    // 上一次系统按键参数
    var lastKeyState: KeyState? = null

    /**
     * Each key gets its own TransferState with a distinct number; updateKeyTimer puts that state's
     * pageIndex into every KeyClick it emits.
     */
    private val recKeyTimer = TransferState(0)// 录像按键
    private val switchScreenTimer = TransferState(4)
    private val controlKeyTimer = TransferState(3)
    private val modeKeyTimer = TransferState(2)
    private val knobKeyTimer = TransferState(1)
    private val frameParser = CmdFrameParser()
    /**
     * Kotlin runs property initializers and init blocks in source order, so register() runs after
     * all the fields above exist and before the frame callback is set.
     */
    init {
        register()
    }
    init {
        frameParser.callback = FrameCallback(this)
    }

    /**
     * 处理解析出的一包
     */
    internal fun dispatchPacket(h: Packet) {
        // The mask lets 0xff match whether commandCode is held as a signed byte (-1) or as a wider
        // int. Every other command code is dropped without an event.
        if (h.commandCode.toInt() != 0x03 && (h.commandCode.toInt() and 0xff) != 0xff) {
            return
        }
        var subId: Int = -1
        // subId is read only for sub-commands 0x20 and 0x1f. For every other packet it stays -1,
        // and later that means the payload keeps its first byte.
        if (!(h.subCommand != 0x20 && h.subCommand != 0x1f) && h.payload.isNotEmpty()) {
            subId = h.payload[0].toInt() and 0xff
        }

        // 获取处理进行中的请求
        var w: BaseRequest? = RequestQueue.instance.currentTask
        // The head request counts as answered only when describeRequest over sub-command, subId
        // and source id yields its reqTag. Otherwise w becomes null and the packet is treated as
        // unsolicited, so a reply to a different request never resolves the current one.
        w = if (w != null && ProtocolUtils.describeRequest(
                h.subCommand.toInt(),
                subId,
                h.sourceId.toInt()
            ) == w.reqTag
        ) w else null
        try {
            val event: ResponseEvent
            // Source 0x00 packets are decoded whether or not a request matched. 0x03 packets only
            // complete a matched request with a success flag. 0x04 packets carry values that are
            // cached first and then decoded. Any other source is ignored.
            when (h.sourceId) {
                0x00 -> {
                    // Branches that call a handle method return, because the handler dispatches on
                    // its own. Branches that only build an event fall through to the single
                    // dispatchEvent(null, event) after the when, so they are always reported
                    // unsolicited, even when w matched.
                    event = when (h.subCommand) {
                        0x04 -> {
                            handleKeyboardWifiState(w, h.payload, h.frame)
                            return
                        }

                        0x16 -> {
                            handleKeyState(
                                h.payload,
                                h.frame
                            )
                            return
                        }

                        0x18 -> {
                            handleCameraMode(w, h.payload, h.frame)
                            return
                        }

                        0x1e -> {
                            handleGimbalState(h.payload, h.frame)
                            return
                        }

                        0x24 -> {//自定义延时拍摄运行状态
                            // Each value is a two-byte field with the pitch axis first in each
                            // pair: points in bytes 0-3, current angles in 4-7, physical angles in
                            // 8-11, remaining times in 12-15. A payload under 16 bytes throws into
                            // the catch. Photo counts are read only when at least 20 bytes
                            // arrived.
                            ResponseEvent(device,46,0, DelayPhotographyVariable().apply {
                                courseCurrentPoint= bytesToInt(h.payload[2], h.payload[3])
                                pitchCurrentPoint= bytesToInt(h.payload[0], h.payload[1])

                                courseCurrentAngle = bytesToInt(h.payload[6], h.payload[7])
                                pitchCurrentAngle = bytesToInt(h.payload[4], h.payload[5])

                                coursePhysicsAngle = bytesToInt(h.payload[10], h.payload[11])
                                pitchPhysicsAngle = bytesToInt(h.payload[8], h.payload[9])
                                //剩余时间
                                courseRemainTime = bytesToInt(h.payload[14], h.payload[15])
                                pitchRemainTime = bytesToInt(h.payload[12], h.payload[13])
                                if (h.payload.size>=20){
                                    //当前拍摄照片和总共需要拍摄的张数
                                    photosTaken= bytesToInt(h.payload[16], h.payload[17])
                                    photosTotal= bytesToInt(h.payload[18], h.payload[19])
                                }

                                // Only points and angles are mirrored into the cache; remaining
                                // times and photo counts exist only in the event.
                                cache.delayPhotographyPitchCurrentPoint = pitchCurrentPoint
                                cache.delayPhotographyCourseCurrentPoint = courseCurrentPoint
                                cache.delayPhotographyPitchCurrentAngle = pitchCurrentAngle
                                cache.delayPhotographyCourseCurrentAngle = courseCurrentAngle
                                cache.delayPhotographyPitchPhysicsAngle = pitchPhysicsAngle
                                cache.delayPhotographyCoursePhysicsAngle = coursePhysicsAngle
                            }).setRaw(h.frame)
                        }

                        0x3c -> {
                            // Event 45 carries the raw Byte. Events 94, 95, 99, 100 and 88 carry
                            // toInt() values, which are sign-extended: a byte 0xfe arrives as -2,
                            // not 254.
                            ResponseEvent( device,45,0,h.payload[0]).setRaw(h.frame)
                        }

                        0x40 -> {
                            handleKnotControlType(w, h.payload, h.frame)
                            return
                        }

                        0x50 -> {
                            handleKeyFunction(h.payload, h.frame)
                            return
                        }

                        0x5a -> {
                            ResponseEvent( device,94,0,h.payload[0].toInt()).setRaw(h.frame)
                        }

                        0x5d -> {
                            ResponseEvent(device,95,0, intArrayOf(h.payload[0].toInt(), h.payload[1].toInt())).setRaw(h.frame)
                        }

                        0x61 -> {
                            ResponseEvent( device,99,0,h.payload[0].toInt()).setRaw(h.frame)
                        }

                        0x62 -> {
                            ResponseEvent( device,100,0,h.payload[0].toInt()).setRaw(h.frame)
                        }

                        0x4f -> {
                            ResponseEvent( device,88,0, intArrayOf(h.payload[0].toInt(), h.payload[1].toInt())).setRaw(h.frame)
                        }

                        else -> return
                    }
                }

                0x03 -> {
                    // Without a matching request the packet is dropped, since there is nothing to
                    // complete.
                    if (w != null) {
                        when (w.command) {
                            // Commands 77, 78 and 79 are answered with GimbalParam(subId, 0)
                            // whatever the sub-command is.
                            77, 79, 78 -> {
                                event = buildEvent(w, GimbalParam(subId, 0))
                                    .setRaw(h.frame)
                            }

                            else -> when (h.subCommand) {
                                // For 0x38, success means payload[0] is zero; for 0x5d, it means
                                // payload[1] is zero. Every other sub-command counts as success.
                                // The argument 1 is the same value the catch block uses for set
                                // requests.
                                0x38 -> event = ResponseEvent(
                                    device,
                                    w.tag,
                                    w.command,
                                    1,
                                    h.payload[0] == 0.toByte()
                                ).setRaw(h.frame)

                                0x5d -> event = ResponseEvent(
                                    device,
                                    w.tag,
                                    w.command,
                                    1,
                                    h.payload[1] == 0.toByte()
                                ).setRaw(h.frame)

                                else -> event = ResponseEvent(
                                    device,
                                    w.tag,
                                    w.command,
                                    1,
                                    true
                                ).setRaw(h.frame)
                            }
                        }
                        // Extras are merged into the cache only on this path and only after the
                        // event is dispatched. A false success flag from 0x38 or 0x5d does not
                        // skip the merge.
                        dispatchEvent(w, event)
                        applyParams(w,subId) // 合并参数
                    }
                    return
                }

                0x04 -> {
                    // When subId was read, its byte is dropped. Example: sub-command 0x1f with
                    // payload 7f 00 12 and payloadLength 3 gives subId 0x7f and payload 00 12.
                    val payload =
                        if (subId == -1) h.payload else h.payload.copyOfRange(1, h.payloadLength)
                    // value folds the whole remaining payload through the shared bytesToInt.
                    // updateCache stores it under (subCommand, subId) before any branch runs, so
                    // sub-commands that are handled elsewhere, or dropped later, still update the
                    // cache.
                    val value = bytesToInt(*payload.copyOf(payload.size))
                    cache.updateCache(h.subCommand, subId, value)
                    event = when(h.subCommand) {
                        0x04 -> {
                            handleKeyboardWifiState(w, payload, h.frame)
                            return
                        }
                        0x0b -> {
                            // Sub-command 0x0b is reported unsolicited with the payload bytes
                            // attached, even when a request matched.
                            ResponseEvent(device,"",19,2, true, payload).setRaw(h.frame)
                        }
                        0x0f -> {
                            handleFirmwareVersions(w, payload, h.frame)
                            return
                        }

                        0x21 -> {
                            handleDeviceInfo(w, payload, h.frame)
                            return
                        }

                        0x23 -> {
                            handleDelayPhotographyConfig(w, h.subCommand.toInt(), payload, h.frame)
                            return
                        }

                        0x25 -> {
                            handleDelayPhotographyConfig(w, h.subCommand.toInt(), payload, h.frame)
                            return
                        }

                        0x14 -> {
                            // Only the first two bytes form the camera number. It is cached even
                            // when no request matched.
                            val bytesToInt = bytesToInt(payload[0], payload[1])
                            cache.currentCamera = bytesToInt
                            if (w == null) return
                            return dispatchEvent(w, buildEvent(w, bytesToInt).setRaw(h.frame))
                        }

                        0x17 -> {
                            handleKeyboardCameraIds(w, payload, h.frame)
                            return
                        }

                        0x18 -> {
                            handleCameraMode(w, payload, h.frame)
                            return
                        }

                        0x3e -> {
                            handleCustomMotorStrength(w, payload, h.frame)
                            return
                        }

                        0x26 -> {
                            val bytesToInt = bytesToInt(payload[1], payload[2])
                            // The layout is a type byte followed by two version bytes. An unknown
                            // type code returns before anything is cached, and the event carries
                            // the type's value as its subId.
                            val firmwareType = Firmware.parseType(payload[0].toInt())
                            if (firmwareType == null) return

                            val firmwareVersion =
                                FirmwareVersion(firmwareType, bytesToInt)
                            cache.setFirmwareVersion(firmwareVersion.type, firmwareVersion)
                            if (w == null) return
                            return dispatchEvent(
                                w,
                                buildEvent(w, firmwareVersion).setSubId(firmwareType.value)
                                    .setRaw(h.frame)
                            )
                        }

                        0x40 -> {
                            handleKnotControlType(w, payload, h.frame)
                            return
                        }

                        0x47 -> {
                            parseFirmware(w, payload, h.frame)
                            return
                        }

                        0x51 -> {
                            handleDelayPhotography(w, payload, h.frame)
                            return
                        }

                        0x15 -> {
                            // 0x15 yields a bare event 39 with no data, sent through the dispatch
                            // after the when.
                            ResponseEvent(device,39,0).setRaw(h.frame)
                        }

                        else -> {
                            // The remaining sub-commands reach only a matched request; their
                            // folded value is already cached by updateCache.
                            if (w == null) return
                            // Gimbal parameters are also stored per command and subId through
                            // setSysParam.
                            if (w.command == 77 || w.command == 79 || w.command == 78) {// 云台参数
                                cache.setSysParam(w.command, subId, value)
                                dispatchEvent(w, buildEvent(w, GimbalParam(subId, value)).setRaw(h.frame))
                            } else if (w.command == 16) {
                                // Command 16 is answered from the cached keyboardSupportCameraType
                                // rather than from the packet. The request stays unanswered while
                                // that value is null.
                                if (this.cache.keyboardSupportCameraType == null) return
                                dispatchEvent(w, buildEvent(w, this.cache.keyboardSupportCameraType)
                                    .setRaw(h.frame))
                            } else dispatchEvent(w, buildEvent(
                                w, when (h.subCommand) {
                                0x1f -> {
                                    // 0x1f with subId 0x7f is wrapped as the gimbal firmware
                                    // version and 0x19 as the Bluetooth version. Everything else
                                    // is sent as the plain Int.
                                    if (subId == 0x7f) FirmwareVersion(
                                        Firmware.Type.GIMBAL,
                                        value
                                    ) else value
                                }

                                0x19 -> {
                                    FirmwareVersion(Firmware.Type.BLUETOOTH, value)
                                }

                                else -> value
                            }
                            ).setRaw(h.frame))
                            return
                        }
                    }
                }

                else -> return
            }
            // Only branches that built an event without dispatching it reach this line.
            dispatchEvent(null, event)
        } catch (e: Exception) {
            // Any exception, such as an index past the end of a short payload, is logged with the
            // frame in hex. A matched request, if there is one, then gets a failed event carrying
            // the error, marked 1 for set requests and 2 otherwise.
            val err = "解析异常: $e, 数据：${BleUtils.bytesToHexString(h.frame)}"

            Ble.getInstance().logger.handleLog(Log.ERROR, err, 0, "FeiyuBleLib")

            if (w != null) {
                val errEvent = ResponseEvent(w.device, w.tag, w.command, if (w.isSetRequest) 1 else 2, false)
                errEvent.error = Throwable(err, e)
                dispatchEvent(null, errEvent)
            }
        }
    }
    /**
     * Framing is left to frameParser, which hands finished packets to its FrameCallback.
     */
    override fun parseData(data: ByteArray) {
        frameParser.parse(data)
    }


    /**
     * Times each press across successive key-state packets. Timestamp 0 means idle, and the first
     * pressed packet stamps the time. A later pressed packet more than 1500 ms after that sets
     * isReady and emits one KeyClick(pageIndex, true). A release before that emits a plain
     * KeyClick; a release after it emits nothing. Example: pressed at 0 and 1600 ms, released at
     * 1700 ms gives one long press. A long press is noticed only if a pressed packet arrives after
     * the threshold.
     */
    private fun updateKeyTimer(i: TransferState, pressed: Boolean) {
        if (pressed) {
            if (i.timestamp == 0L) {
                i.timestamp = System.currentTimeMillis()
            } else {
                if (!i.isReady) {
                    if (System.currentTimeMillis() - i.timestamp > 1500) {
                        i.isReady = true
                        dispatchEvent(null, ResponseEvent(device,47,0, KeyClick(i.pageIndex, true)))
                    }
                }
            }
        } else {
            if (i.timestamp > 0 && !i.isReady) {
                dispatchEvent(null, ResponseEvent(device,47,0, KeyClick(i.pageIndex)))
            }

            i.isReady = false
            i.timestamp = 0
        }
    }

    /**
     * 应用回来的参数
     */
    private fun applyParams(w: BaseRequest, subId: Int) {
        try {
            // declaredFields lists only fields declared on the cache's own class, not inherited
            // ones, and isAccessible lets private fields be written. The try wraps the whole loop,
            // so the first failing assignment also skips every later field.
            val param = cache.javaClass.declaredFields
            for (f in param) {
                f.isAccessible = true
                val value = w.extras[f.name]
                // A field is copied when the request carries an extra under the field's name. Any
                // reflection failure is ignored, so a merge can silently do nothing.
                if (w.extras.containsKey(f.name)) {
                    f[cache] = value
                }
            }
        } catch (ignore: Exception) {
        }
    }

    private fun handleDelayPhotographyConfig(
        w: BaseRequest?,
        subCommand: Int,
        payload: ByteArray,
        raw: ByteArray
    ) {
        // Both sub-commands use the same layout: pitch in bytes 0-1 and course in bytes 2-3. 0x23
        // stores them as total point counts and 0x25 as angle ranges; any other subCommand only
        // builds the event.
        val pitchAngleRange = bytesToInt(payload[0], payload[1])// 俯仰轴
        val courseAngleRange = bytesToInt(payload[2], payload[3])// 航向轴

        when (subCommand) {

            0x23 -> {
                cache.delayPhotographyPitchTotalPoints = pitchAngleRange
                cache.delayPhotographyCourseTotalPoints = courseAngleRange
            }

            0x25 -> {
                cache.delayPhotographyPitchAngleRange = pitchAngleRange
                cache.delayPhotographyCourseAngleRange = courseAngleRange
            }
        }

        if (w == null) return
        // Only a matched request is answered, and DelayPhotography receives the course value first
        // here.
        dispatchEvent(w, buildEvent(w, DelayPhotography(courseAngleRange, pitchAngleRange)).setRaw(raw))
    }

    private fun handleGimbalState(payload: ByteArray, raw: ByteArray) {
        // payload[0] packs the mode in its low nibble, with values above 3 mapped to -1, and a
        // tracking flag in bit 7 that is cached on every packet. Bytes 1-6 are pitch, roll and yaw
        // divided by 100, so a raw 4500 becomes 45.0. Byte 7 is the camera brand, read unsigned.
        val s_mode = (payload[0].toInt() and 0x0f).toByte()
        val mode: Byte = if (s_mode <= 3) s_mode else -1
        val cameraBrand = payload[7].toInt() and 0xff
        val pitch = (bytesToInt(payload[1], payload[2]))/100f
        val roll = (bytesToInt(payload[3], payload[4]))/100f
        val yaw = (bytesToInt(payload[5], payload[6]))/100f
        val trackState = (payload[0].toInt() shr 7) and 0x01
        cache.delayPhotographyState = trackState
        val s = GimbalState(mode.toInt(),yaw,roll,pitch,cameraBrand,trackState)
        // Event 48 is sent only when the new state is not equal to the cached one, so identical
        // repeats are suppressed. The cache is written after the dispatch.
        if (s != cache.gimbalState) {
            dispatchEvent(null, ResponseEvent(device,48,0, s).setRaw(raw))
            cache.gimbalState = s
        }
    }
    /**
     * Every multi-byte field in this class goes through this helper, so all of them share
     * ProtocolUtils' decoding with the false flag.
     */
    private fun bytesToInt(vararg `in`: Byte): Int {
        return ProtocolUtils.bytesToInt(false, *`in`)
    }
    /**
     * Layout: brand in byte 0, model in bytes 1-2, mode in byte 3. The cache is updated first.
     * Then either the matched request is answered or, without one, event 49 is sent; never both.
     */
    private fun handleCameraMode(w: BaseRequest?, payload: ByteArray, raw: ByteArray) {
        val cameraModel = bytesToInt(payload[1], payload[2])
        cache.cameraBrand = payload[0].toInt()
        cache.cameraModel = cameraModel
        cache.cameraMode = payload[3].toInt()
        val newModel = CameraMode(cameraModel, payload[3].toInt(), payload[0].toInt())
        if (w != null) {
            return dispatchEvent(w, buildEvent(w, newModel).setRaw(raw))
        }
        dispatchEvent(null, ResponseEvent(device,49,0, newModel).setRaw(raw))
    }

    private fun handleKeyFunction(payload: ByteArray, raw: ByteArray) {
        // Byte 0 is read unsigned and bytes 1-2 as one number. The result is always reported
        // unsolicited as event 89.
        val uni = payload[0].toInt() and 0xff
        val kbCmd = bytesToInt(payload[1], payload[2])
        dispatchEvent(null, ResponseEvent(device,89,0, KeyFunction(uni, kbCmd)).setRaw(raw))
    }

    private fun handleCustomMotorStrength(w: BaseRequest?, payload: ByteArray, raw: ByteArray) {
        // The arguments are byte 0, bytes 1-2, bytes 5-6 and bytes 3-4, in that order. The
        // SparseArray is created on first use.
        val param = CustomMotorStrength(
            payload[0].toInt(),
            bytesToInt(payload[1], payload[2]),
            bytesToInt(payload[5], payload[6]),
            bytesToInt(payload[3], payload[4])
        )
        if (cache.customMotorStrengths == null) cache.customMotorStrengths = SparseArray<CustomMotorStrength>()
        if (w != null) {
            // For a matched request with subId -1, the entry is filed under key -1 instead of its
            // index, and put replaces any earlier entry under that key. Unsolicited packets always
            // use param.index and send no event.
            cache.customMotorStrengths!!.put(
                if (w.subId == -1) -1 else param.index,
                param
            )
            return dispatchEvent(w, buildEvent(w, param).setRaw(raw))
        }
        cache.customMotorStrengths!!.put(param.index, param)
    }

    /**
     * 系统按键状态
     */
    private fun handleKeyState(payload: ByteArray, raw: ByteArray) {
        // Devices in the AK series skip decoding entirely, so they get no key events, no timer
        // updates and no zoom updates.
        if ("AK" == device.product.series) {
            return
        }

        // Key bits in payload[0] are active low: a cleared bit means pressed, for example 0x20
        // clear sets isRecKeyPressed. Byte 1 is not read. The four values come from bytes 2-9, so
        // a payload under 10 bytes throws.
        val state = KeyState()
        // 录像、拍照按键状态
        state.isRecKeyPressed = ((payload[0].toInt() and 0x20) == 0)
        // 切屏按键状态
        state.isSwitchScreenKeyPressed = ((payload[0].toInt() and 0x02) == 0)
        // 模式按键状态
        state.isModeKeyPressed = (0 == (payload[0].toInt() and 0x02))
        // 控制按键状态
        state.isControlKeyPressed = ((payload[0].toInt() and 0x10) == 0)
        // 旋钮按键状态
        state.isKnobKeyPressed = ((payload[0].toInt() and 0x40) == 0)
        // 俯仰轴值
        state.joystickPitchValue = bytesToInt(payload[2], payload[3])
        // 航向轴值
        state.joystickCourseValue = bytesToInt(payload[4], payload[5])
        // 旋钮转动值
        state.knobSpeed = bytesToInt(payload[6], payload[7])
        // 摇杆角度转动值
        state.joystickAngle = bytesToInt(payload[8], payload[9])

        // Every timer is fed on every packet, even when the state equals lastKeyState, because
        // long-press detection needs the repeated pressed packets.
        updateKeyTimer(recKeyTimer, state.isRecKeyPressed)
        // 切屏按键按下
        updateKeyTimer(switchScreenTimer, state.isSwitchScreenKeyPressed)
        // 模式按键按下
        updateKeyTimer(modeKeyTimer, state.isModeKeyPressed)
        // 控制按键按下
        updateKeyTimer(controlKeyTimer, state.isControlKeyPressed)
        // 摇杆按下
        updateKeyTimer(knobKeyTimer, state.isKnobKeyPressed)
        // 转动方向，默认为 2
        var turnDirection = 2

        // A turning knob gives 1 for positive speed and keeps 2 for negative speed. Otherwise, bit
        // 0x04 clear gives 1, and 0x04 set with 0x08 clear keeps 2. With both bits set the result
        // is 0, unless bit 0x02 is clear and joystickPitchIfReverse is known. The labelled run
        // lets return@loop leave early.
        run loop@ {
            if (state.knobSpeed != 0) {// 转动
                if (state.knobSpeed > 0) turnDirection = 1
            } else if ((payload[0].toInt() and 0x04) != 0) {
                if ((payload[0].toInt() and 0x08) != 0) {
                    // With reverse r and pitch p: r == 0 gives 1 for p > 0, 0 for p == 0 and 2 for
                    // p < 0. r > 0 gives 2, 0 and 1 for the same three cases. r < 0 gives 0 for
                    // any p.
                    if ((payload[0].toInt() and 0x02) == 0 && cache.joystickPitchIfReverse != null) {
                        if (state.joystickPitchValue > 0 && cache.joystickPitchIfReverse == 0) {
                            turnDirection = 1
                        } else {
                            if (state.joystickPitchValue < 0 && cache.joystickPitchIfReverse!! > 0) {
                                turnDirection = 1
                                return@loop
                            }
                            if (state.joystickPitchValue >= 0 || cache.joystickPitchIfReverse != 0) {
                                if (state.joystickPitchValue > 0) {
                                    if (cache.joystickPitchIfReverse!! <= 0) {
                                        turnDirection = 0
                                    }
                                } else {
                                    turnDirection = 0
                                }
                            }
                        }
                    } else {
                        turnDirection = 0
                    }
                }
            } else {
                turnDirection = 1
            }
        }

        // updateZoom receives the direction and the raw knob speed on every packet, whether or not
        // the state changed.
        updateZoom(turnDirection, state.knobSpeed)

        // lastKeyState starts null, so the first decoded packet always dispatches event 44. After
        // that, only a changed state does.
        if (state != lastKeyState) {
            dispatchEvent(null, ResponseEvent(device,44,0, state).setRaw(raw))
            lastKeyState = state
        }
    }

    private fun handleDelayPhotography(w: BaseRequest?, payload: ByteArray, raw: ByteArray) {
        // The fields are bytes 0-1 and then bytes 2-3. Nothing is cached, and a packet with no
        // matching request is ignored.
        val param = DelayPhotography(
            bytesToInt(payload[0], payload[1]),
            bytesToInt(payload[2], payload[3])
        )
        if (w != null) {
            return dispatchEvent(w, buildEvent(w, param).setRaw(raw))
        }
    }

    private fun handleDeviceInfo(w: BaseRequest?, payload: ByteArray, raw: ByteArray) {
        // Bytes 2-3 are the firmware version, bytes 4-9 a six-byte product code and bytes 14 to
        // the end the name; bytes 0-1 and 10-13 are not read. The version is cached before the
        // strings are read, so a payload under 14 bytes still updates it before throwing. Kotlin's
        // String(ByteArray) decodes the bytes as UTF-8.
        val ver = bytesToInt(payload[2], payload[3])// 固件版本
        cache.setFirmwareVersion(Firmware.Type.GIMBAL, FirmwareVersion(Firmware.Type.GIMBAL, ver))
        val productCode = String(payload.copyOfRange(4, 10))
        val name = String(payload.copyOfRange(14, payload.size))
        cache.deviceName = name
        cache.deviceInfo = DeviceInfo(name, ver, productCode)
        if (w != null) {
            return dispatchEvent(w, buildEvent(w, cache.deviceInfo).setRaw(raw))
        }
    }

    private fun handleFirmwareVersions(w: BaseRequest?, payload: ByteArray, raw: ByteArray) {
        // A length that is a multiple of 3 is read as triples of a type byte plus two version
        // bytes; 9 bytes, for example, give three triples. Any other non-empty length is a single
        // keyboard version in bytes 0-1. An empty payload does nothing.
        if (payload.isNotEmpty()) {
            if ((payload.size % 3) == 0) {
                for (i in 0 until payload.size step 3) {
                    val type = Firmware.parseType(payload[i].toInt()) ?: // 跳过未知类型
                    continue
                    val ver =
                        bytesToInt(payload[i + 1], payload[i + 2])
                    val firmwareVersion = FirmwareVersion(type, ver)
                    cache.setFirmwareVersion(type, firmwareVersion)

                    // Every known triple is cached. With several triples, a matched request
                    // receives only those whose type code equals cache.keyboardFirmwareType; a
                    // single triple is always passed on.
                    if (w != null) {
                        if (payload.size > 3) {
                            // 仅处理键盘固件类型
                            if (cache.keyboardFirmwareType == payload[i].toInt())
                                dispatchEvent(w, buildEvent(w, firmwareVersion).setRaw(raw))
                        } else {
                            dispatchEvent(w, buildEvent(w, firmwareVersion).setRaw(raw))
                        }
                    }
                }
            } else {
                val ver = bytesToInt(payload[0], payload[1])
                val firmwareVersion = FirmwareVersion(Firmware.Type.KEYBOARD, ver)
                cache.setFirmwareVersion(Firmware.Type.KEYBOARD, firmwareVersion)

                if (w != null) {
                    dispatchEvent(w, buildEvent(w, firmwareVersion).setRaw(raw))
                }
            }
        }
    }

    /**
     * 键盘摄像机号
     */
    private fun handleKeyboardCameraIds(w: BaseRequest?, payload: ByteArray, raw: ByteArray) {
        if (payload.isNotEmpty()) {
            val cameraIds = SparseArray<IntArray>()
            val buffer = ByteBuffer.wrap(payload)

            // Each record is a brand byte, a count byte, then that many id bytes. A record starts
            // only when at least three bytes remain. A count larger than the bytes left makes
            // buffer.get throw BufferUnderflowException, which dispatchPacket catches.
            while (buffer.remaining() > 2) {
                val brand = buffer.get().toInt() and 0xff // 品牌
                val ids = ByteArray(buffer.get().toInt() and 0xff) // 摄像机ID集合
                buffer.get(ids)

                // Each id becomes the prefix plus the unsigned id byte: brand 3 with id 7 gives
                // 1007, and brand 7 with id 7 gives 7007.
                val preNum = when (brand) {
                    2 -> 5000
                    3 -> 1000
                    4 -> 2000
                    5 -> 3000
                    else -> brand * 1000
                }

                val intIds = IntArray(ids.size)
                for (i in ids.indices) {
                    intIds[i] = preNum + (ids[i].toInt() and 0xff)
                }
                // A brand that appears twice in the payload keeps only its last record.
                cameraIds.put(brand, intIds)
            }
            if (cache.keyboardSupportCameraIds == null) {
                cache.keyboardSupportCameraIds = SparseArray<IntArray>()
            }
            // The cached map is replaced as a whole, not merged. An empty payload leaves both the
            // cache and any matched request untouched.
            cache.keyboardSupportCameraIds = cameraIds
            if (w != null) {
                return dispatchEvent(w, buildEvent(w, cameraIds).setRaw(raw))
            }
        }
    }

    /**
     * 键盘连接状态
     */
    private fun handleKeyboardWifiState(w: BaseRequest?, payload: ByteArray, raw: ByteArray) {
        val fwType: KeyboardWifiState
        // A zero status byte gives version 0 and no extra bytes. Otherwise bytes 1-2 are the
        // version and bytes 3 onward are passed along. A matched request is answered; without one,
        // event 18 is sent.
        if (payload[0].toInt() == 0) {
            fwType = KeyboardWifiState(payload[0].toInt(), 0)
        } else {
            val fwVer = bytesToInt(payload[1], payload[2])
            fwType =
                KeyboardWifiState(payload[0].toInt(), fwVer, payload.copyOfRange(3, payload.size))
        }
        if (w != null) {
            return dispatchEvent(w, buildEvent(w, fwType).setRaw(raw))
        }
        dispatchEvent(null, ResponseEvent(device,18,0, fwType).setRaw(raw))
    }

    /**
     * 摇杆控制方式
     */
    private fun handleKnotControlType(w: BaseRequest?, payload: ByteArray, raw: ByteArray) {
        // The first byte is cached before dispatch. Then either the matched request receives it or
        // event 51 is sent.
        cache.knotControlType = payload[0].toInt()
        if (w != null) {
            return dispatchEvent(w, buildEvent(w, payload[0].toInt()).setRaw(raw))
        }
        dispatchEvent(null, ResponseEvent(device,51,0, payload[0].toInt()).setRaw(raw))
    }
}
