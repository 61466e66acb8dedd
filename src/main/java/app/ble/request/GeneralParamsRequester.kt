/*
 * Translates numeric request types into protocol packets for a connected BLE device. requestGet
 * issues reads and requestSet issues acknowledged writes. Each first resolves the device's
 * connection and builds one TaskGeneralParams that every send in that call shares. Both dispatch
 * on the type in a single when block and send through the shared CommandSender, picking a packet
 * constant, a command id and payload bytes per type. Values are type-checked first, and on a
 * mismatch, an unknown type or no connection a report method runs instead of a send. Some writes
 * also keep the value in task.extras, and a few reads read firmware through BleOtaUpgrader or
 * answer from the cache instead.
 */
package app.ble.request

import android.util.SparseArray
import app.ble.core.ProtocolUtils
import app.ble.core.PacketConstants.PacketBytes
import app.upgrade.BleOtaUpgrader
import com.telnevia.ble.BleManager
import com.telnevia.ble.data.CustomMotorStrength
import com.telnevia.ble.data.DelayPhotography
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.snail.easyble.core.Ble

/**
 * Maps numeric request types to device packets; a null device or missing connection is reported
 * through reportNotConnected rather than sending anything.
 */
class GeneralParamsRequester(device: BleDevice?, builder: GeneralParamsRequesterBuilder) : BatchParamsRequester(device, builder) {

    /**
     * Single CommandSender used by requestGet, requestSet and writeValue; every packet this class
     * emits goes through it.
     */
    @JvmField
    val writer = CommandSender()

    /**
     * Only Number values are written. When extrasKey is given the value is kept in task.extras
     * under that key; a non-number is reported through reportBadParamFormat and nothing is sent.
     */
    private fun writeValue(task: TaskGeneralParams, value: Any, extrasKey: String? = null) {
        if (value is Number) {
            extrasKey?.let {
                task.extras[extrasKey] = value
            }
            // The request type is passed through toProtocolId before being sent, so the same
            // parameter id is used here as in the matching read.
            writer.sendAck(task, PacketBytes.packetSub2, 32, toProtocolId(task.reqRespId), *toBytes(value))
        } else {
            reportBadParamFormat(task.tag, task.reqRespId, true)
        }
    }

    /**
     * Reads the firmware version through BleOtaUpgrader.readAbility on the device's connection
     * instead of a request packet. The result comes back through FirmwareReadCallback, which gets
     * the tag (null becomes an empty string) and the original request type. Used for REMOTE
     * products in types 35 and 67.
     */
    private fun readFirmwareVersion(tag: String?, type: Int) {
        BleOtaUpgrader.readAbility(Ble.getInstance().getConnection(device), FirmwareReadCallback(tag.orEmpty(), type))
    }

    /**
     * Reads go out with sendTask/sendTaskSimple, while requestSet uses sendAck/sendAckSimple.
     * Every report call in this method passes false where requestSet passes true.
     */
    override fun requestGet(tag: String?, type: Int, value: Any, isCommon: Boolean, work: Int, timeout: Int) {
        val dev = device
        val protocol = Ble.getInstance().getConnection(dev?.addr)
        if (dev != null && protocol != null) {
            // One task per call, with subId 0. Branches that report an error, call sendDevice or
            // read firmware never send it.
            val task = TaskGeneralParams(tag, protocol, type, 0, work, isCommon)
            when (type) {
                57 -> {
                    writer.sendTaskSimple(task, PacketBytes.packetSub3, 20)
                }
                // Type 21 also sends this packet before its own query, and requestSet type 58
                // writes to the same packet and id.
                16, 58 -> {
                    writer.sendTaskSimple(task, PacketBytes.packetSub3, 27)
                }
                80 -> {
                    writer.sendTaskSimple(task, PacketBytes.packetSub3, 71)
                }
                in 1..15, 27, 52, 53, 81, 96, 97, 98 -> {
                    // These are exactly the types requestSet hands to writeValue, and both use
                    // packetSub2/32 with toProtocolId(type), so a read and a write of one
                    // parameter address the same id.
                    writer.sendTask(task, PacketBytes.packetSub2, 32, toProtocolId(type))
                }
                18 -> {
                    writer.sendTaskSimple(task, PacketBytes.packetBase, 4)
                }
                19 -> if (value is Number) {
                    // Sent straight to the device rather than through the task, so no task tracks
                    // this request. The payload is id 11 followed by the value packed into 2 bytes
                    // by longToBytes.
                    writer.sendDevice(dev, PacketBytes.packetSub3, 2, 11, *ProtocolUtils.longToBytes(false, value.toLong(), 2))
                } else {
                    reportBadParamFormat(tag, type, false)
                }
                20 -> {
                    writer.sendTask(task, PacketBytes.packetSub2, 31, 127)
                }
                21 -> {
                    val cache = BleManager.instance.getRealCache(dev)
                    // 多机位固件且键盘固件类型未知时先额外查询一次
                    if (dev.product.propConnectingCamera.isMultiCameraFirmware && cache.keyboardFirmwareType == null) {
                        // This extra query shares the task and goes out before the id 15 query, so
                        // one type 21 request can send two packets.
                        writer.sendTaskSimple(task, PacketBytes.packetSub3, 27)
                    }
                    writer.sendTaskSimple(task, PacketBytes.packetSub3, 15)
                }
                25 -> {
                    writer.sendTask(task, PacketBytes.packetSub2, 31, 102)
                }
                26 -> {
                    writer.sendTask(task, PacketBytes.packetSub2, 31, 7)
                }
                30 -> {
                    writer.sendTaskSimple(task, PacketBytes.packetSub2, 35)
                }
                33 -> {
                    writer.sendTaskSimple(task, PacketBytes.packetSub2, 37)
                }
                35 -> {
                    // REMOTE products answer through the OTA firmware read; every other model
                    // through packetBase id 25.
                    if (dev.product.model == FYProduct.Model.REMOTE) {
                        readFirmwareVersion(tag, type)
                    } else {
                        writer.sendTaskSimple(task, PacketBytes.packetBase, 25)
                    }
                }
                41 -> {
                    writer.sendTaskSimple(task, PacketBytes.packetSub3, 23)
                }
                43 -> {
                    if (value is Int) {
                        if (value == -1) {
                            // A value of -1 marks the task with subId -1. Both branches send the
                            // value as one byte, so -1 goes out as 0xFF and an Int outside a byte
                            // keeps only its low 8 bits.
                            task.subId = -1
                            writer.sendTaskSimple(task, PacketBytes.packetSub2, 62, value.toByte())
                        } else {
                            writer.sendTaskSimple(task, PacketBytes.packetSub2, 62, value.toByte())
                        }
                    } else {
                        reportBadParamFormat(tag, type, false)
                    }
                }
                49 -> {
                    writer.sendTaskSimple(task, PacketBytes.packetSub3, 24)
                }
                50 -> {
                    writer.sendTaskSimple(task, PacketBytes.packetSub0, 33)
                }
                51 -> {
                    writer.sendTaskSimple(task, PacketBytes.packetSub3, 64)
                }
                61 -> {
                    writer.sendTaskSimple(task, PacketBytes.packetSub2, 48)
                }
                63 -> {
                    writer.sendTaskSimple(task, PacketBytes.packetSub2, 57)
                }
                65 -> {
                    // Accepts either the enum, whose numeric value is sent, or a raw Int; both end
                    // up as one byte after id 65.
                    if (value is Firmware.Type) {
                        writer.sendTaskSimple(task, PacketBytes.packetBase, 65, value.value.toByte())
                    } else if (value is Int) {
                        writer.sendTaskSimple(task, PacketBytes.packetBase, 65, value.toByte())
                    } else {
                        reportBadParamFormat(tag, type, false)
                    }
                }
                67 -> {
                    if (value !is Firmware.Type && value !is Int) {
                        reportBadParamFormat(tag, type, false)
                        return
                    }
                    // An Int that Firmware.parseType cannot map yields null, which is reported as
                    // a bad format below.
                    val firmwareType = if (value is Int) Firmware.parseType(value) else value as Firmware.Type
                    if (firmwareType == null) {
                        reportBadParamFormat(tag, type, false)
                        return
                    }
                    // 遥控器的蓝牙版本走固件探测
                    if (dev.product.model == FYProduct.Model.REMOTE && firmwareType == Firmware.Type.BLUETOOTH) {
                        readFirmwareVersion(tag, type)
                        return
                    }
                    // The packet follows the firmware type: USB_HUB goes on packetSub5, and
                    // BLUETOOTH on a non-REMOTE product falls to packetSub3. The type value
                    // follows id 38 as one byte.
                    val packet = when (firmwareType) {
                        Firmware.Type.REMOTE -> PacketBytes.packetSub4
                        Firmware.Type.USB_HUB -> PacketBytes.packetSub5
                        else -> PacketBytes.packetSub3
                    }
                    writer.sendTaskSimple(task, packet, 38, firmwareType.value.toByte())
                }
                90 -> {
                    writer.sendTaskSimple(task, PacketBytes.packetSub2, 81)
                }
                93 -> {
                    // When the product lacks custom shooting scenes, nothing is sent. The cache
                    // flag is cleared and a ResponseEvent is dispatched at once through the
                    // observable, so the caller still receives a reply.
                    if (dev.product.propCustomShootingScene.support) {
                        writer.sendTaskSimple(task, PacketBytes.packetSub2, 86)
                    } else {
                        BleManager.instance.getRealCache(dev).supportCustomShootingScene = false
                        val event = ResponseEvent(dev, tag, type, 2, true, 0)
                        BleManager.instance.observable.dispatchResponse(event)
                    }
                }
                else -> {
                    // Unknown types are reported through reportUnsupportedRequest.
                    reportUnsupportedRequest(tag, type, false)
                }
            }
        } else {
            // Reached when device is null or Ble has no connection for its address.
            reportNotConnected(tag, type, false)
        }
    }

    /**
     * Writes routed to writeValue with a key, type 43, and types 61 and 63 store the new value in
     * task.extras; all other types send without storing anything.
     */
    override fun requestSet(tag: String?, type: Int, value: Any, isCommon: Boolean, work: Int, timeout: Int) {
        val dev = device
        val protocol = Ble.getInstance().getConnection(dev?.addr)
        if (dev != null && protocol != null) {
            val task = TaskGeneralParams(tag, protocol, type, 0, work, isCommon)
            when (type) {
                1 -> writeValue(task, value, "pitchMotorStrength")
                2 -> writeValue(task, value, "rollMotorStrength")
                3 -> writeValue(task, value, "courseMotorStrength")
                4 -> writeValue(task, value, "joystickPitchIfReverse")
                5 -> writeValue(task, value, "joystickCourseIfReverse")
                6 -> writeValue(task, value, "joystickPitchSpeed")
                7 -> writeValue(task, value, "joystickCourseSpeed")
                8 -> writeValue(task, value, "pitchFollowDeadArea")
                9 -> writeValue(task, value, "pitchFollowSpeed")
                10 -> writeValue(task, value, "courseFollowDeadArea")
                11 -> writeValue(task, value, "courseFollowSpeed")
                12 -> writeValue(task, value, "rollFollowDeadArea")
                13 -> writeValue(task, value, "rollFollowSpeed")
                14 -> writeValue(task, value, "pitchDelayPhotographySpeed")
                15 -> writeValue(task, value, "courseDelayPhotographySpeed")
                27 -> writeValue(task, value, "timingTakePhoto")
                // Type 52 is written without an extras key, so nothing is stored in task.extras
                // for it.
                52 -> writeValue(task, value)
                53 -> writeValue(task, value, "takePhotoWaitDutation")
                81 -> writeValue(task, value, "triggerKeyFunction")
                96 -> writeValue(task, value, "modeKeyDoubleClickFunction")
                97 -> writeValue(task, value, "modeKeyTrebleClickFunction")
                98 -> writeValue(task, value, "modeKeyQuadrupleClickFunction")
                43 -> if (value is CustomMotorStrength) {
                    val cache = BleManager.instance.getRealCache(dev)
                    // Creates the cache's array when it is missing, so the copy loop below always
                    // has an array to iterate.
                    if (cache.customMotorStrengths == null) {
                        cache.customMotorStrengths = SparseArray()
                    }
                    // 复制缓存中的自定义马达力量，再放入新值
                    val copy = SparseArray<Any>()
                    // The copy is keyed by each motor's index, so putting the new value afterwards
                    // replaces any cached entry with the same index. The cache itself is not
                    // changed here.
                    var i = 0
                    val customMotorStrengthsSize = cache.customMotorStrengths!!.size()
                    while (i < customMotorStrengthsSize) {
                        val motor = cache.customMotorStrengths!!.valueAt(i)
                        copy.put(motor.index, motor)
                        i++
                    }
                    copy.put(value.index, value)
                    task.extras["customMotorStrengths"] = copy
                    val arr = ByteArray(7)
                    // 索引，之后航向、横滚、俯仰各 2 字节
                    arr[0] = value.index.toByte()
                    // writeNumber returns the offset just past what it wrote, which chains the
                    // fields: course at bytes 1-2, roll at 3-4, pitch at 5-6, filling all 7 bytes.
                    // For example, index 3 puts 3 in byte 0.
                    ProtocolUtils.writeNumber(value.course, false, arr, 1, 2).also {
                        ProtocolUtils.writeNumber(value.roll, false, arr, it, 2).also {
                            ProtocolUtils.writeNumber(value.pitch, false, arr, it, 2)
                        }
                    }
                    writer.sendAckSimple(task, PacketBytes.packetSub2, 62, *arr)
                } else {
                    reportBadParamFormat(tag, type, true)
                }
                49 -> if (value is Number) {
                    // toByte keeps only the low 8 bits, so 300 is sent as 44; the same holds for
                    // the other single-byte writes below.
                    writer.sendAckSimple(task, PacketBytes.packetSub3, 24, value.toByte())
                } else {
                    reportBadParamFormat(tag, type, true)
                }
                66 -> {
                    writer.sendAckSimple(task, PacketBytes.packetBase, 8)
                }
                // Needs at least two elements, and any extra ones are ignored. For example, [1,
                // 300] gives byte 0 = 1 and 300 packed into bytes 1-2 by writeNumber.
                95 -> if (value is IntArray && value.size >= 2) {
                    val data = ByteArray(3)
                    data[0] = value[0].toByte()
                    ProtocolUtils.writeNumber(value[1], false, data, 1, 2)
                    writer.sendAckSimple(task, PacketBytes.packetSub2, 93, *data)
                } else {
                    reportBadParamFormat(tag, type, true)
                }
                91 -> if (value is Number) {
                    writer.sendAckSimple(task, PacketBytes.packetSub2, 87, *toBytes(value))
                } else {
                    reportBadParamFormat(tag, type, true)
                }
                92 -> if (value is Array<*> && value.isNotEmpty()) {
                    // 每项航向、俯仰各 2 字节
                    val data = ByteArray(value.size * 4)
                    var offset = 0
                    for (item in value) {
                        // Any element that is not a DelayPhotography, null included, ends the
                        // whole request before anything is sent.
                        if (item !is DelayPhotography) {
                            reportBadParamFormat(tag, type, true)
                            return
                        }
                        val next = ProtocolUtils.writeNumber(item.courseValue, false, data, offset, 2)
                        offset = ProtocolUtils.writeNumber(item.pitchValue, false, data, next, 2)
                    }
                    writer.sendAckSimple(task, PacketBytes.packetSub2, 88, *data)
                } else {
                    reportBadParamFormat(tag, type, true)
                }
                54 -> if (value is Number) {
                    writer.sendAckSimple(task, PacketBytes.packetSub2, 50, value.toByte())
                } else {
                    reportBadParamFormat(tag, type, true)
                }
                55 -> if (value is Number) {
                    writer.sendAckSimple(task, PacketBytes.packetSub2, 51, value.toByte())
                } else {
                    reportBadParamFormat(tag, type, true)
                }
                56 -> {
                    writer.sendAckSimple(task, PacketBytes.packetSub2, 49)
                }
                58 -> if (value is Number) {
                    writer.sendAckSimple(task, PacketBytes.packetSub3, 27, value.toByte())
                } else {
                    reportBadParamFormat(tag, type, true)
                }
                59 -> if (value is ByteArray) {
                    writer.sendAckSimple(task, PacketBytes.packetSub3, 12, *value)
                } else {
                    reportBadParamFormat(tag, type, true)
                }
                60 -> if (value is String) {
                    // Kotlin's toByteArray encodes the string as UTF-8.
                    writer.sendAckSimple(task, PacketBytes.packetSub3, 13, *value.toByteArray())
                } else {
                    reportBadParamFormat(tag, type, true)
                }
                61 -> if (value is Number) {
                    task.extras["shootingScene"] = value
                    writer.sendAckSimple(task, PacketBytes.packetSub2, 48, value.toByte())
                } else {
                    reportBadParamFormat(tag, type, true)
                }
                62 -> if (value is Boolean) {
                    // true is sent as 1 and false as 0.
                    writer.sendAckSimple(task, PacketBytes.packetSub2, 56, (if (value) 1 else 0).toByte())
                } else {
                    reportBadParamFormat(tag, type, true)
                }
                63 -> if (value is Number) {
                    task.extras["carryingCapacity"] = value
                    writer.sendAckSimple(task, PacketBytes.packetSub2, 57, value.toByte())
                } else {
                    reportBadParamFormat(tag, type, true)
                }
                64 -> {
                    // The given value is ignored and a single 0 byte is sent.
                    writer.sendAckSimple(task, PacketBytes.packetSub3, 63, 0.toByte())
                }
                else -> {
                    // Unknown types are reported through reportUnsupportedRequest.
                    reportUnsupportedRequest(tag, type, true)
                }
            }
        } else {
            // Same report as in requestGet, but with true.
            reportNotConnected(tag, type, true)
        }
    }
}
