/*
 * Reads and writes three groups of system parameters through BleCommandSender, each with its own
 * command value: 0x4D for course, 0x4F for pitch and 0x4E for roll. A write sends the group's
 * prefix string, the sub camera id, a zero byte and two bytes of the setting. A read sends the
 * prefix with only the sub id, as one byte. Every call passes on the caller's resend flag and
 * priority.
 */
package app.ble.request

import app.ble.core.ProtocolUtils
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.SysParamsRequesterBuilder

/**
 * 系统参数读写
 * ID 0x4D，0x4E，0x4F 反馈
 */
class SysParamsRequester2(device: BleDevice, builder: SysParamsRequesterBuilder) : BaseSysParamsRequester(device, builder) {
    /**
     * One sender per requester instance.
     */
    val sender : BleCommandSender = BleCommandSender()

    override fun writeCourseSystemParams(tag: String?, subCamId: Int, settingValue: Int, resend: Boolean, priority: Int) {
        // Only valueBytes[0] and valueBytes[1] are sent, so the setting must fit in the two bytes
        // that longToBytes produces.
        val valueBytes = ProtocolUtils.longToBytes(false, settingValue.toLong(), 2)
        sender.sendTaggedValueData(resend, priority, device, tag, 0x4D, subCamId, "A5 5A 00 08", subCamId, 0x00.toByte(), valueBytes[0], valueBytes[1])
    }

    override fun readCourseSystemParams(tag: String?, subCamId: Int, resend: Boolean, priority: Int) {
        // toByte keeps only the low 8 bits, so a sub id of 256 is sent as 0.
        sender.sendPrefixedData(resend, priority, device, tag, 0x4D, subCamId, "A5 5A 00 06", subCamId.toByte())
    }

    override fun writePitchSystemParams(tag: String?, subCamId: Int, settingValue: Int, resend: Boolean, priority: Int) {
        val valueBytes = ProtocolUtils.longToBytes(false, settingValue.toLong(), 2)
        sender.sendTaggedValueData(resend, priority, device, tag, 0x4F, subCamId, "A5 5A 02 08", subCamId, 0x00.toByte(), valueBytes[0], valueBytes[1])
    }

    override fun readPitchSystemParams(tag: String?, subCamId: Int, resend: Boolean, priority: Int) {
        sender.sendPrefixedData(resend, priority, device, tag, 0x4F, subCamId, "A5 5A 02 06", subCamId.toByte())
    }

    override fun writeRollSystemParams(tag: String?, subCamId: Int, settingValue: Int, resend: Boolean, priority: Int) {
        val valueBytes = ProtocolUtils.longToBytes(false, settingValue.toLong(), 2)
        sender.sendTaggedValueData(resend, priority, device, tag, 0x4E, subCamId, "A5 5A 01 08", subCamId, 0x00.toByte(), valueBytes[0], valueBytes[1])
    }

    override fun readRollSystemParams(tag: String?, subCamId: Int, resend: Boolean, priority: Int) {
        sender.sendPrefixedData(resend, priority, device, tag, 0x4E, subCamId, "A5 5A 01 06", subCamId.toByte())
    }


}
