/*
 * Turns numeric get and set commands into BLE frames for one device, choosing a frame prefix, a
 * code and data bytes from the command number and the product's protocol type. Both request
 * methods first resolve the connection through Ble.instance and stop with reportNotConnected when
 * the device or connection is missing. A when on cmd then hands the frame to the shared mSender,
 * which builds and sends it. Several writes are sent sendCount times and followed by
 * postNoResponseEvent, which dispatches a synthetic ResponseEvent so listeners still get a result.
 * Unsupported commands and values of the wrong type go to reportUnsupportedRequest and
 * reportBadParamFormat, whose boolean marks a set (true) or a get (false).
 */
package app.ble.request

import com.telnevia.ble.BleManager
import com.telnevia.ble.data.CameraMode
import com.telnevia.ble.data.JoystickSetting
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.snail.easyble.core.Ble
import app.ble.core.ProtocolUtils

class GeneralParamsRequester2(device: BleDevice, builder: GeneralParamsRequesterBuilder) : BatchParamsRequester(device, builder) {
    @JvmField
    val mSender = BleCommandSender()

    /**
     * Builds a ResponseEvent for the device with the caller's tag and cmd and a fixed description,
     * then dispatches it through BleManager's observable. A caller waiting on a write that is only
     * fire-and-forget still receives an event.
     */
    private fun postNoResponseEvent(tag: String?, cmd: Int) {
        val event = ResponseEvent(device as BleDevice, tag, cmd, 1, true)
        event.description = "\u4e0d\u9700\u8981\u54cd\u5e94\u7684\u8bbe\u7f6e"
        BleManager.instance.observable.dispatchResponse(event)
    }

    /**
     * Sends a read request for cmd. value is only used by command 19. isResend and responseCmd are
     * passed to the sender unchanged, and sendCount is not read on this path.
     */
    override fun requestGet(tag: String?, cmd: Int, value: Any, isResend: Boolean, responseCmd: Int, sendCount: Int) {
        // The connection is looked up before the null check, so a missing device gives a null
        // address rather than a crash. Either failure goes through reportNotConnected.
        val connection = Ble.instance.getConnection(device?.addr)
        if (device == null || connection == null) {
            reportNotConnected(tag, cmd, false)
            return
        }
        when (cmd) {
            in 1..15, 27, 52, 81, 96, 97, 98 -> {
                // Camera parameters: protocol 1 reads them all through one command with a per-parameter code
                if (device.product.protocolType == 1) {
                    // The parameter code comes from toProtocolId(cmd), not from the fixed codes in
                    // the branch below, so every command in this range is readable under protocol
                    // 1.
                    mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 02 0E", toProtocolId(cmd))
                    return
                }
                // Commands in the range with no branch here, such as 4 to 7 or 27, are reported
                // as unsupported under non-1 protocols.
                when (cmd) {
                    // Commands 1 to 3 read code 27, and 8 to 15 read codes 113, 114 and 116. Each
                    // code is read on one of three prefixes that differ only in the third byte.
                    // requestSet writes the same prefix and code pairs with 06 replaced by 08.
                    1 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 02 06", 27)
                    2 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 01 06", 27)
                    3 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 00 06", 27)
                    8 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 02 06", 113)
                    9 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 02 06", 114)
                    10 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 00 06", 113)
                    11 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 00 06", 114)
                    12 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 01 06", 113)
                    13 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 01 06", 114)
                    14 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 02 06", 116)
                    15 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 00 06", 116)
                    else -> reportUnsupportedRequest(tag, cmd, false)
                }
            }
            // Sends the same frame as the optional first read in case 21.
            16 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 03 47", 0)
            17 -> mSender.sendPrefixedShort(isResend, responseCmd, device, tag, cmd, "A5 5A 00 12")
            18 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 04 01", 0xFF)
            19 -> {
                if (value is Number) {
                    // For the G6 model the caller's number is ignored, and a fixed value built by
                    // ProtocolUtils.longToBytes is sent instead.
                    val datas = if (FYProduct.Model.G6 == device.product.model) {
                        ProtocolUtils.longToBytes(false, 0xFF.toLong(), 0x01)
                    } else {
                        toBytes(value)
                    }
                    // The payload is built with null in place of a code byte, then wrapped into
                    // the full frame for the A5 5A 04 03 prefix.
                    val payloadData = mSender.buildPayload(null, *datas)
                    val result = mSender.buildCommandFrame("A5 5A 04 03", *payloadData)
                    // This frame goes straight to the writer without a tagged request, so no
                    // response is matched for it. A non-numeric value falls through to
                    // reportBadParamFormat.
                    BleWriter.write(ProtocolUtils.appendHexByte("A5 5A 04 03", null), device, *result)
                    return
                }
                reportBadParamFormat(tag, cmd, false)
            }
            20 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 00 06", 127)
            21 -> {
                // Reads the device's cache to decide whether the camera type read must go out
                // first.
                val cache = BleManager.instance.getRealCache(device)
                // Multi-camera firmware needs the supported camera types first
                if (device.product.propConnectingCamera.isMultiCameraFirmware && cache.keyboardSupportCameraType == null) {
                    mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 03 47", 0)
                }
                // This read, with code 0x1F, is sent whether or not the camera type read went out
                // first.
                mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "55 AA 01 10", 0x1F)
            }
            25 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 02 06", 102)
            26 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 00 06", 7)
            28 -> {
                // Only protocol 0 reads code 6 on A5 5A 00 40. requestSet case 28 applies the same
                // restriction and expects this code-6 frame as its reply.
                if (device.product.protocolType == 0) {
                    mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 00 40", 6)
                } else {
                    reportUnsupportedRequest(tag, cmd, false)
                }
            }
            29 -> {
                // Only command 29 switches the 70 prefix by protocol. The commands below use a
                // fixed prefix.
                val dcmd = if (device.product.protocolType == 1) "A5 5A 02 70" else "A5 5A 00 70"
                mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, dcmd, 0)
            }
            // Commands 30 to 34 read codes 1, 2, 3, 5 and 6 on A5 5A 02 70. Commands 69, 71 and 73
            // share frames with 31, 33 and 34, while 68, 70 and 72 read codes 2, 5 and 6 on A5 5A
            // 00 70.
            30 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 02 70", 1)
            31, 69 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 02 70", 2)
            32 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 02 70", 3)
            33, 71 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 02 70", 5)
            34, 73 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 02 70", 6)
            35 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 10 00", 0)
            // Reads code 18 through the same 02 0E command that protocol-1 camera parameters use.
            // requestSet case 61 writes it through 02 0D.
            61 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 02 0E", 18)
            68 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 00 70", 2)
            70 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 00 70", 5)
            72 -> mSender.sendPrefixedShortValue(isResend, responseCmd, device, tag, cmd, "A5 5A 00 70", 6)
            80 -> mSender.sendPrefixedShort(isResend, responseCmd, device, tag, cmd, "A5 5A 03 55")
            93 -> {
                // Without custom shooting scene support the request is answered locally
                if (!device.product.propCustomShootingScene.support) {
                    // The cache flag is cleared before the event is dispatched, so a listener that
                    // reads the cache on receipt already sees the unsupported state.
                    BleManager.instance.getRealCache(device).supportCustomShootingScene = false
                    val event = ResponseEvent(device, tag, cmd, 2, true, 0)
                    BleManager.instance.observable.dispatchResponse(event)
                    return
                }
                mSender.sendPrefixedShort(isResend, responseCmd, device, tag, cmd, "A5 5A 02 02")
            }
            else -> reportUnsupportedRequest(tag, cmd, false)
        }
    }

    /**
     * Sends a write for cmd, with value checked per command. sendCount sets how many times frames
     * that get no reply are repeated.
     */
    override fun requestSet(tag: String?, cmd: Int, value: Any, isResend: Boolean, responseCmd: Int, sendCount: Int) {
        val connection = Ble.instance.getConnection(device?.addr)
        if (device == null || connection == null) {
            reportNotConnected(tag, cmd, true)
            return
        }
        when (cmd) {
            in 1..15, 27, 52, 81, 96, 97, 98 -> {
                // A protocol-1 write with a non-numeric value drops through to reportBadParamFormat, the
                // same as on other protocols.
                if (device.product.protocolType == 1) {
                    if (value is Number) {
                        // The write frame carries the toProtocolId code followed by the bytes
                        // toBytes produces for the value.
                        mSender.sendPrefixedShortTaggedData(isResend, responseCmd, device, tag, cmd, "A5 5A 02 0D", toProtocolId(cmd), *toBytes(value))
                        return
                    }
                } else if (value is Number) {
                    // The branches below read bs[0] and bs[1], so toBytes must return at least two
                    // bytes here or the indexing throws.
                    val bs = toBytes(value)
                    when (cmd) {
                        1 -> {
                            // Each write sends the code, a 0 byte and the two value bytes as a
                            // tagged request. A bare 05 frame on the same prefix then goes out
                            // sendCount times without a tag. For example, cmd 9 writes code 114 on
                            // 02 08 and then repeats 02 05.
                            mSender.sendPrefixedShortTaggedData(isResend, responseCmd, device, tag, cmd, "A5 5A 02 08", 27, 0, bs[0], bs[1])
                            mSender.sendRepeated(sendCount, device, "A5 5A 02 05", null)
                        }
                        2 -> {
                            mSender.sendPrefixedShortTaggedData(isResend, responseCmd, device, tag, cmd, "A5 5A 01 08", 27, 0, bs[0], bs[1])
                            mSender.sendRepeated(sendCount, device, "A5 5A 01 05", null)
                        }
                        3 -> {
                            mSender.sendPrefixedShortTaggedData(isResend, responseCmd, device, tag, cmd, "A5 5A 00 08", 27, 0, bs[0], bs[1])
                            mSender.sendRepeated(sendCount, device, "A5 5A 00 05", null)
                        }
                        8 -> {
                            mSender.sendPrefixedShortTaggedData(isResend, responseCmd, device, tag, cmd, "A5 5A 02 08", 113, 0, bs[0], bs[1])
                            mSender.sendRepeated(sendCount, device, "A5 5A 02 05", null)
                        }
                        9 -> {
                            mSender.sendPrefixedShortTaggedData(isResend, responseCmd, device, tag, cmd, "A5 5A 02 08", 114, 0, bs[0], bs[1])
                            mSender.sendRepeated(sendCount, device, "A5 5A 02 05", null)
                        }
                        10 -> {
                            mSender.sendPrefixedShortTaggedData(isResend, responseCmd, device, tag, cmd, "A5 5A 00 08", 113, 0, bs[0], bs[1])
                            mSender.sendRepeated(sendCount, device, "A5 5A 00 05", null)
                        }
                        11 -> {
                            mSender.sendPrefixedShortTaggedData(isResend, responseCmd, device, tag, cmd, "A5 5A 00 08", 114, 0, bs[0], bs[1])
                            mSender.sendRepeated(sendCount, device, "A5 5A 00 05", null)
                        }
                        12 -> {
                            mSender.sendPrefixedShortTaggedData(isResend, responseCmd, device, tag, cmd, "A5 5A 01 08", 113, 0, bs[0], bs[1])
                            mSender.sendRepeated(sendCount, device, "A5 5A 01 05", null)
                        }
                        13 -> {
                            mSender.sendPrefixedShortTaggedData(isResend, responseCmd, device, tag, cmd, "A5 5A 01 08", 114, 0, bs[0], bs[1])
                            mSender.sendRepeated(sendCount, device, "A5 5A 01 05", null)
                        }
                        14 -> {
                            mSender.sendPrefixedShortTaggedData(isResend, responseCmd, device, tag, cmd, "A5 5A 02 08", 116, 0, bs[0], bs[1])
                            mSender.sendRepeated(sendCount, device, "A5 5A 02 05", null)
                        }
                        15 -> {
                            mSender.sendPrefixedShortTaggedData(isResend, responseCmd, device, tag, cmd, "A5 5A 00 08", 116, 0, bs[0], bs[1])
                            mSender.sendRepeated(sendCount, device, "A5 5A 00 05", null)
                        }
                        else -> return reportUnsupportedRequest(tag, cmd, true)
                    }
                    // Returning here keeps a completed write from reaching reportBadParamFormat.
                    return
                }
                reportBadParamFormat(tag, cmd, true)
            }
            28 -> {
                if (device.product.protocolType != 0) {
                    return reportUnsupportedRequest(tag, cmd, true)
                }
                if (value !is JoystickSetting) {
                    return reportBadParamFormat(tag, cmd, true)
                }
                // Each JoystickSetting field is cut to its low byte in the order pitchReverse,
                // courseReverse, pitchSpeed, courseSpeed. For example, a speed of 300 is sent as
                // 44.
                val dcmd1 = byteArrayOf(value.pitchReverse.toByte(), value.courseReverse.toByte(), value.pitchSpeed.toByte(), value.courseSpeed.toByte())
                // The write uses code 7 and is tagged with that code appended to the prefix. The
                // expected reply is a code-6 frame built on the prefix that
                // ProtocolUtils.remapCmdPrefix returns, which is the code requestGet case 28
                // reads.
                val payload = mSender.buildPayload(7, *dcmd1)
                val result = mSender.buildCommandFrame("A5 5A 00 40", *payload)
                val dcmdTag = ProtocolUtils.appendHexByte("A5 5A 00 40", 7)
                val dcmdResp = ProtocolUtils.remapCmdPrefix("A5 5A 00 40").let {
                    val payload1 = mSender.buildPayload(6)
                    mSender.buildCommandFrame(it, *payload1)
                }
                val dcmdReq = ProtocolUtils.appendHexByte("A5 5A 00 40", 6)
                // sendTaggedGet receives the write tag, the code-6 read tag, the raw four bytes,
                // the write frame and the expected reply frame in one call.
                mSender.sendTaggedGet(isResend, responseCmd, device, tag, dcmdTag, dcmdReq, cmd, 0, dcmd1, result, dcmdResp)
            }
            37 -> {
                if (value !is String) {
                    return reportBadParamFormat(tag, cmd, true)
                }
                // The name is sent as UTF-8, so the byte count can exceed the character count when
                // the name has non-ASCII characters.
                val filename = value.toByteArray(Charsets.UTF_8)
                mSender.sendPrefixedShortValueData(isResend, responseCmd, device, tag, cmd, "A5 5A 10 01", 0, *filename)
            }
            38 -> {
                // value is not read. The frame carries only code 15, the same code case 85 sends
                // on 55 AA 05 04.
                mSender.sendPrefixedShortValueData(isResend, responseCmd, device, tag, cmd, "55 AA 05 02", 15)
            }
            49 -> {
                if (value !is CameraMode) {
                    return reportBadParamFormat(tag, cmd, true)
                }
                // Unlike the repeated writes, this frame is sent once through sendCommand before
                // the synthetic event is posted.
                mSender.sendCommand(device, "A5 5A 06 02", null, value.model.toByte(), value.mode.toByte())
                postNoResponseEvent(tag, cmd)
            }
            54 -> {
                if (value !is Number) {
                    return reportBadParamFormat(tag, cmd, true)
                }
                // Values 2 and 3 are swapped on the device side
                val number: Number = when (value) {
                    3 -> 2
                    2 -> 3
                    else -> value
                }
                // Protocol 1 uses the 02 40 prefix and every other protocol uses 00 40, both with
                // code 4. Case 55 follows the same pattern with code 5.
                if (device.product.protocolType == 1) {
                    mSender.sendRepeated(sendCount, device, "A5 5A 02 40", 4, number.toByte())
                } else {
                    mSender.sendRepeated(sendCount, device, "A5 5A 00 40", 4, number.toByte())
                }
                postNoResponseEvent(tag, cmd)
            }
            55 -> {
                if (value !is Number) {
                    return reportBadParamFormat(tag, cmd, true)
                }
                if (device.product.protocolType == 1) {
                    mSender.sendRepeated(sendCount, device, "A5 5A 02 40", 5, value.toByte())
                } else {
                    mSender.sendRepeated(sendCount, device, "A5 5A 00 40", 5, value.toByte())
                }
                postNoResponseEvent(tag, cmd)
            }
            56 -> {
                if (device.product.protocolType == 1) {
                    mSender.sendRepeated(sendCount, device, "A5 5A 02 0F", null)
                    return
                } else {
                    // The same two bytes go to the 43 command on all three prefixes, in the order
                    // 00, 02, 01. The protocol-1 branch instead sends a bare 02 0F frame.
                    val v = byteArrayOf(0xB5.toByte(), 0x62)
                    mSender.sendRepeated(sendCount, device, "A5 5A 00 43", null, *v)
                    mSender.sendRepeated(sendCount, device, "A5 5A 02 43", null, *v)
                    mSender.sendRepeated(sendCount, device, "A5 5A 01 43", null, *v)
                    return
                }
            }
            59 -> {
                if (value !is ByteArray) {
                    return reportBadParamFormat(tag, cmd, true)
                }
                // The caller's bytes are sent as they are, with no code byte and no length check.
                mSender.sendRepeated(sendCount, device, "A5 5A 04 04", null, *value)
                postNoResponseEvent(tag, cmd)
            }
            60 -> {
                if (value !is String) {
                    return reportBadParamFormat(tag, cmd, true)
                }
                // The text is encoded as UTF-8 and sent as it is after the prefix.
                val datas = value.toByteArray(Charsets.UTF_8)
                mSender.sendRepeated(sendCount, device, "A5 5A 04 05", null, *datas)
                postNoResponseEvent(tag, cmd)
            }
            61 -> {
                if (value !is Number) {
                    return reportBadParamFormat(tag, cmd, true)
                }
                // Writes code 18 with the value's bytes, the parameter that requestGet case 61
                // reads.
                mSender.sendPrefixedShortTaggedData(isResend, responseCmd, device, tag, cmd, "A5 5A 02 0D", 18, *toBytes(value))
            }
            84 -> {
                // Sends the bare 05 frames on all three prefixes, the same frames each
                // camera-parameter write repeats after its tagged request.
                mSender.sendRepeated(sendCount, device, "A5 5A 00 05", null)
                mSender.sendRepeated(sendCount, device, "A5 5A 01 05", null)
                mSender.sendRepeated(sendCount, device, "A5 5A 02 05", null)
            }
            85 -> {
                mSender.sendRepeated(sendCount, device, "55 AA 05 04", 15)
                postNoResponseEvent(tag, cmd)
            }
            86 -> {
                if (value !is Number) {
                    return reportBadParamFormat(tag, cmd, true)
                }
                // Only the value's low byte is sent. Case 87 sends a fixed 1 on the same prefix.
                mSender.sendRepeated(sendCount, device, "A5 5A 10 02", null, value.toByte())
                postNoResponseEvent(tag, cmd)
            }
            87 -> {
                mSender.sendRepeated(sendCount, device, "A5 5A 10 02", null, 1)
                postNoResponseEvent(tag, cmd)
            }
            else -> {
                reportUnsupportedRequest(tag, cmd, true)
            }
        }
    }
}
