/*
 * Builds framed BLE command packets and hands them to the transport, either straight to
 * BleWriter.write or as WriteRequest objects queued on RequestQueue. Every outgoing frame is made
 * by buildFrame, usually through buildCommandFrame, which turns a hex command prefix into the four
 * header bytes. buildPayload puts an optional one-byte value in front of the data. The many send
 * variants differ in whether they add a prefix value, extra data or an opCode fixed at 0, and in
 * whether they also build a paired get frame under a remapped prefix. The class keeps no state
 * between calls.
 */
package app.ble.request

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.snail.easyble.core.Ble
import app.ble.core.BleUuids
import app.ble.core.ProtocolUtils

class BleCommandSender {
    fun buildCommandFrame(prefixCmd: String, vararg data: Byte): ByteArray {
        // parseHexBytes must yield at least four bytes, because indexes 0 to 3 are read; only
        // those four become the header and any further parsed bytes are not used.
        val cmdBytes = ProtocolUtils.parseHexBytes(prefixCmd, 4)
        return this.buildFrame(
            cmdBytes[0],
            cmdBytes[1],
            cmdBytes[2],
            cmdBytes[3],
            *data
         )
    }

    // Frame layout: 4 header bytes, data length, data, 2 CRC bytes over everything from index 2 to before the CRC
    fun buildFrame(byte0: Byte, byte1: Byte, byte2: Byte, byte3: Byte, vararg data: Byte): ByteArray {
        // Seven fixed bytes (four header, one length, two CRC) plus the data, so 2 data bytes give
        // a 9-byte frame.
        val frame = ByteArray(7 + data.size)
        frame[0] = byte0
        frame[1] = byte1
        frame[2] = byte2
        frame[3] = byte3
        // Only the low 8 bits of data.size are stored, so a 256-byte payload would be recorded as
        // 0.
        frame[4] = data.size.toByte()
        if (data.isNotEmpty()) {
            data.copyInto(frame, destinationOffset = 5)
        }

        // The CRC covers header bytes 2 and 3, the length byte and the data, but not the first two
        // header bytes; with 2 data bytes that is indices 2 to 6, five bytes.
        val crcSlice = frame.copyOfRange(2, frame.size - 2)
        // Frames starting A5 5A, as sendJoystick builds them, use the XMODEM variant; every other
        // header uses the CCITT variant.
        val crc =
            if (byte0 == 0xA5.toByte() && byte1 == 0x5A.toByte()) {
                ProtocolUtils.crc16Xmodem(crcSlice)
            } else {
                ProtocolUtils.crc16Ccitt(crcSlice)
            }

        // The 16-bit CRC is widened to Long and split into exactly two bytes, which fill the last
        // two slots in the order longToBytes returns them.
        val crcBytes = ProtocolUtils.longToBytes(false, crc.toLong(), 2)
        frame[frame.size - 2] = crcBytes[0]
        frame[frame.size - 1] = crcBytes[1]
        return frame
    }

    /**
     * Without a prefix, the payload is a copy of the data. With a prefix, its low byte comes
     * first, so prefix 0x12 and data [0x01, 0x02] give [0x12, 0x01, 0x02]. A prefix with no data
     * gives one byte.
     */
    fun buildPayload(prefixValue: Int?, vararg dataValue: Byte): ByteArray {
        val payload: ByteArray
        if (prefixValue == null) {
            payload = ByteArray(dataValue.size)
        } else {
            payload = ByteArray(dataValue.size + 1)
            payload[0] = prefixValue.toByte()
        }

        if (dataValue.isNotEmpty()) {
            dataValue.copyInto(payload, destinationOffset = if (prefixValue == null) 0 else 1)
        }
        return payload
    }

    /**
     * Wraps one write in a WriteRequest aimed at the device's RX service and characteristic, and
     * queues it, so RequestQueue decides when it is sent.
     */
    private fun sendPacket(
        resend: Boolean,
        writeType: Int,
        includeGet: Boolean,
        bleDevice: BleDevice?,
        reqSetTag: String?,
        reqTag: String?,
        getReqTag: String?,
        cmd: Int,
        opCode: Int,
        setPayload: ByteArray?,
        reqPayload: ByteArray?,
        getPayload: ByteArray?
    ) {
        // If the device has no connection, nothing is queued and the caller is not told.
        val connection = Ble.getInstance().getConnection(bleDevice) ?: return
        // A null reqTag becomes an empty string, while reqSetTag and getReqTag are stored as
        // given, possibly null.
        val request = WriteRequest(
            includeGet,
            reqTag.orEmpty(),
            connection,
            BleUuids.getRxServiceUuid(bleDevice),
            BleUuids.getRxUuid(bleDevice),
            writeType
        ).also {
            it.tag = reqSetTag
            it.command = cmd
            it.subId = opCode
            it.data = setPayload
            it.payload = reqPayload
            it.extraData = getPayload
            it.requestId = getReqTag
            it.resendOnTimeout = resend
        }
        RequestQueue.instance.enqueue(request)
    }

    /**
     * Writes at once through BleWriter rather than the queue. A non-null opCode becomes the first
     * data byte and is also appended to the tag built from the prefix.
     */
    fun sendCommand(bleDevice: BleDevice?, prefixCmd: String, opCode: Int?, vararg originalDataValue: Byte) {
        val reqTag = ProtocolUtils.appendHexByte(prefixCmd, opCode)
        val payload = buildPayload(opCode, *originalDataValue)
        val command = buildCommandFrame(prefixCmd, *payload)
        BleWriter.write(reqTag, bleDevice, *command)
    }

    /**
     * A count above 1 schedules count PacketSendTask runs on the BleManager handler at delays of
     * index * 200, so count 3 gives 0, 200 and 400. A count of 1, 0 or below sends exactly once
     * straight away.
     */
    fun sendRepeated(count: Int, bleDevice: BleDevice?, prefixCmd: String, opCode: Int?, vararg originalDataValue: Byte) {
        if (count > 1) {
            for (index in 0 until count) {
                BleManager.instance.handler.postDelayed(
                    PacketSendTask(this, prefixCmd, opCode, originalDataValue, bleDevice),
                    (index * 200).toLong()
                )
            }
        } else {
            // This branch repeats sendCommand's steps inline.
            val reqTag = ProtocolUtils.appendHexByte(prefixCmd, opCode)
            val payload = buildPayload(opCode, *originalDataValue)
            val command = buildCommandFrame(prefixCmd, *payload)
            BleWriter.write(reqTag, bleDevice, *command)
        }
    }

    fun sendJoystick(bleDevice: BleDevice?, useFrontVimbleY: Boolean, x: Int, y: Int) {
        val opcode: Int
        if (useFrontVimbleY) {
            opcode = 0x10
        } else if (bleDevice?.product?.protocolType != 0) {
            opcode = 0x11
        } else {
            opcode = 0x10
        }

        val payload = ByteArray(5)
        if (useFrontVimbleY) {
            // In this mode only the first byte varies: 255 for x of 0, 247 for positive x and 251
            // for negative x. y is ignored and bytes 1 to 4 stay 0.
            when {
                x == 0 -> payload[0] = 255.toByte()
                x > 0 -> payload[0] = 247.toByte()
                else -> payload[0] = 251.toByte()
            }
        } else {
            payload[0] = 255.toByte()
            var adjustedY = y
            // The pitch sign is flipped only when the product's joystick property is true; a null
            // device, product or property leaves y as given.
            if (bleDevice?.product?.propJoystickControll?.isPitchJoyControlSameAsVimble2 == true) {
                adjustedY = -adjustedY
            }

            // Each axis takes two bytes: x goes at positions 1 and 2, y at 3 and 4.
            val xBytes = ProtocolUtils.longToBytes(false, x.toLong(), 2)
            val yBytes = ProtocolUtils.longToBytes(false, adjustedY.toLong(), 2)
            payload[1] = xBytes[0]
            payload[2] = xBytes[1]
            payload[3] = yBytes[0]
            payload[4] = yBytes[1]
        }

        // The A5 5A header sends the CRC through XMODEM; with the 5-byte payload the frame is 12
        // bytes long.
        val data = buildFrame(0xA5.toByte(), 0x5A.toByte(), 0, opcode.toByte(), *payload)
        BleWriter.write("CONTROL_JOYSTICK", bleDevice, *data)
    }

    fun sendPrefixed(
        includeGet: Boolean,
        writeType: Int,
        bleDevice: BleDevice?,
        reqSetTag: String?,
        cmd: Int,
        opCode: Int,
        prefixCmd: String
    ) {
        // A 7-byte frame with a header and no data; the tag gets nothing appended because null is
        // passed.
        val payload = buildCommandFrame(prefixCmd)
        this.sendTagged(
            includeGet,
            writeType,
            bleDevice,
            reqSetTag,
            ProtocolUtils.appendHexByte(prefixCmd, null),
            cmd,
            opCode,
            payload
        )
    }

    fun sendPrefixedValue(
        includeGet: Boolean,
        writeType: Int,
        bleDevice: BleDevice?,
        reqSetTag: String?,
        cmd: Int,
        opCode: Int,
        prefixCmd: String,
        prefixValue: Int
    ) {
        // The prefix value both extends the tag and becomes the only data byte of the frame.
        val reqKey = ProtocolUtils.appendHexByte(prefixCmd, prefixValue)
        val dataPayload = buildPayload(prefixValue)
        val payload = buildCommandFrame(prefixCmd, *dataPayload)
        this.sendTagged(includeGet, writeType, bleDevice, reqSetTag, reqKey, cmd, opCode, payload)
    }

    fun sendPrefixedValueData(
        includeGet: Boolean,
        writeType: Int,
        bleDevice: BleDevice?,
        reqSetTag: String?,
        cmd: Int,
        opCode: Int,
        prefixCmd: String,
        prefixValue: Int,
        vararg dataValue: Byte
    ) {
        val reqKey = ProtocolUtils.appendHexByte(prefixCmd, prefixValue)
        val dataPayload = buildPayload(prefixValue, *dataValue)
        val payload = buildCommandFrame(prefixCmd, *dataPayload)
        this.sendTagged(includeGet, writeType, bleDevice, reqSetTag, reqKey, cmd, opCode, payload)
    }

    fun sendPrefixedData(
        includeGet: Boolean,
        writeType: Int,
        bleDevice: BleDevice?,
        reqSetTag: String?,
        cmd: Int,
        opCode: Int,
        prefixCmd: String,
        vararg dataValue: Byte
    ) {
        // The data goes into the frame unchanged, with no prefix byte, and the tag is built with
        // nothing appended.
        val payload = buildCommandFrame(prefixCmd, *dataValue)
        this.sendTagged(
            includeGet,
            writeType,
            bleDevice,
            reqSetTag,
            ProtocolUtils.appendHexByte(prefixCmd, null),
            cmd,
            opCode,
            payload
        )
    }

    /**
     * Same as sendPrefixed but with opCode fixed at 0; the other Short variants likewise match
     * their counterparts with opCode 0.
     */
    fun sendPrefixedShort(
        includeGet: Boolean,
        writeType: Int,
        bleDevice: BleDevice?,
        reqSetTag: String?,
        cmd: Int,
        prefixCmd: String
    ) {
        val payload = buildCommandFrame(prefixCmd)
        this.sendTagged(
            includeGet,
            writeType,
            bleDevice,
            reqSetTag,
            ProtocolUtils.appendHexByte(prefixCmd, null),
            cmd,
            0,
            payload
        )
    }

    fun sendPrefixedShortValue(
        includeGet: Boolean,
        writeType: Int,
        bleDevice: BleDevice?,
        reqSetTag: String?,
        cmd: Int,
        prefixCmd: String,
        prefixValue: Int
    ) {
        val reqKey = ProtocolUtils.appendHexByte(prefixCmd, prefixValue)
        val dataPayload = buildPayload(prefixValue)
        val payload = buildCommandFrame(prefixCmd, *dataPayload)
        this.sendTagged(includeGet, writeType, bleDevice, reqSetTag, reqKey, cmd, 0, payload)
    }

    fun sendPrefixedShortValueData(
        includeGet: Boolean,
        writeType: Int,
        bleDevice: BleDevice?,
        reqSetTag: String?,
        cmd: Int,
        prefixCmd: String,
        prefixValue: Int,
        vararg dataValue: Byte
    ) {
        val reqKey = ProtocolUtils.appendHexByte(prefixCmd, prefixValue)
        val dataPayload = buildPayload(prefixValue, *dataValue)
        val payload = buildCommandFrame(prefixCmd, *dataPayload)
        this.sendTagged(includeGet, writeType, bleDevice, reqSetTag, reqKey, cmd, 0, payload)
    }

    fun sendPrefixedShortData(
        includeGet: Boolean,
        writeType: Int,
        bleDevice: BleDevice?,
        reqSetTag: String?,
        cmd: Int,
        prefixCmd: String,
        vararg dataValue: Byte
    ) {
        val payload = buildCommandFrame(prefixCmd, *dataValue)
        this.sendTagged(
            includeGet,
            writeType,
            bleDevice,
            reqSetTag,
            ProtocolUtils.appendHexByte(prefixCmd, null),
            cmd,
            0,
            payload
        )
    }

    /**
     * Queues an already framed value with no get tag, no get payload and no target bytes.
     */
    fun sendTagged(
        includeGet: Boolean,
        writeType: Int,
        bleDevice: BleDevice?,
        reqSetTag: String?,
        reqTag: String,
        cmd: Int,
        opCode: Int,
        value: ByteArray
    ) {
        sendPacket(includeGet, writeType, false, bleDevice, reqSetTag, reqTag, null, cmd, opCode, null, value, null)
    }

    /**
     * Queues a set frame together with its paired get frame, its get tag and the raw target bytes,
     * all carried on one WriteRequest.
     */
    fun sendTaggedGet(
        includeGet: Boolean,
        writeType: Int,
        bleDevice: BleDevice?,
        reqSetTag: String?,
        reqTag: String,
        reqTagGet: String,
        cmd: Int,
        opCode: Int,
        target: ByteArray,
        value: ByteArray,
        valueGet: ByteArray
    ) {
        sendPacket(includeGet, writeType, true, bleDevice, reqSetTag, reqTag, reqTagGet, cmd, opCode, target, value, valueGet)
    }

    fun sendTaggedValueData(
        includeGet: Boolean,
        writeType: Int,
        bleDevice: BleDevice?,
        reqSetTag: String?,
        cmd: Int,
        opCode: Int,
        prefixCmd: String,
        prefixValue: Int,
        vararg dataValue: Byte
    ) {
        // The get tag and get frame use remapCmdPrefix on the prefix, and the get frame carries
        // only the prefix value, not the data. The set frame carries the value followed by the
        // data.
        val setTag = ProtocolUtils.appendHexByte(prefixCmd, prefixValue)
        val getTag = ProtocolUtils.appendHexByte(
            ProtocolUtils.remapCmdPrefix(prefixCmd),
            prefixValue
        )
        val setPayload = buildCommandFrame(prefixCmd, *buildPayload(prefixValue, *dataValue))
        val getPayload = buildCommandFrame(
            ProtocolUtils.remapCmdPrefix(prefixCmd),
            *buildPayload(prefixValue)
        )
        // The raw dataValue, not a framed copy, is passed as the target.
        this.sendTaggedGet(
            includeGet,
            writeType,
            bleDevice,
            reqSetTag,
            setTag,
            getTag,
            cmd,
            opCode,
            dataValue,
            setPayload,
            getPayload
        )
    }

    /**
     * Identical to sendTaggedValueData except that opCode is fixed at 0.
     */
    fun sendPrefixedShortTaggedData(
        includeGet: Boolean,
        writeType: Int,
        bleDevice: BleDevice?,
        reqSetTag: String?,
        cmd: Int,
        prefixCmd: String,
        prefixValue: Int,
        vararg dataValue: Byte
    ) {
        val setTag = ProtocolUtils.appendHexByte(prefixCmd, prefixValue)
        val getTag = ProtocolUtils.appendHexByte(
            ProtocolUtils.remapCmdPrefix(prefixCmd),
            prefixValue
        )
        val setPayload = buildCommandFrame(prefixCmd, *buildPayload(prefixValue, *dataValue))
        val getPayload = buildCommandFrame(
            ProtocolUtils.remapCmdPrefix(prefixCmd),
            *buildPayload(prefixValue)
        )
        this.sendTaggedGet(
            includeGet,
            writeType,
            bleDevice,
            reqSetTag,
            setTag,
            getTag,
            cmd,
            0,
            dataValue,
            setPayload,
            getPayload
        )
    }
}
