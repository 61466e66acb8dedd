/*
 * Frames commands into packets and either queues them on RequestQueue (the set and ack variants)
 * or writes them straight to a device through BleWriter (the joystick and sendDevice variants).
 * Every path builds its bytes with buildPacket, sometimes through buildPacketWithByte to put a
 * task id in front. Each request is labelled with a tag from ProtocolUtils.describeRequest. Queued
 * set requests use command type 2 with isAck false, and acks use type 1 with isAck true.
 */
package app.ble.request

import app.ble.core.ProtocolUtils
import app.ble.core.PacketConstants
import com.telnevia.ble.entity.BleDevice

/**
 * 命令包装发送
 */
class CommandSender {

    /**
     * ack 0x01
     * set 0x02
     */
    private fun enqueue(task: TaskGeneralParams, isAck: Boolean, tag: String, payload: ByteArray) {
        val req = BaseRequest(task, isAck, tag)
        req.payload = payload
        RequestQueue.instance.enqueue(req)
    }

    fun sendTask(taskParams: TaskGeneralParams, dest: ByteArray, sys: Int, task_id: Int, vararg data: Byte) {
        val tag = ProtocolUtils.describeRequest(sys, task_id, 2)
        enqueue(taskParams, false, tag, buildPacketWithByte(dest, 2, sys, 0, task_id, *data))
    }

    fun sendTaskSimple(taskParams: TaskGeneralParams, dest: ByteArray, sys: Int, vararg data: Byte) {
        // The simple variants pass -1 as the task id for the tag and put no task id byte in the
        // payload.
        val tag = ProtocolUtils.describeRequest(sys, -1, 2)
        enqueue(taskParams, false, tag, buildPacket(dest, 2, sys, 0, *data))
    }

    fun sendAck(taskParams: TaskGeneralParams, dest: ByteArray, sys: Int, task_id: Int, vararg data: Byte) {
        val tag = ProtocolUtils.describeRequest(sys, task_id, 1)
        enqueue(taskParams, true, tag, buildPacketWithByte(dest, 1, sys, 0, task_id, *data))
    }

    fun sendAckSimple(taskParams: TaskGeneralParams, dest: ByteArray, sys: Int, vararg data: Byte) {
        val tag = ProtocolUtils.describeRequest(sys, -1, 1)
        enqueue(taskParams, true, tag, buildPacket(dest, 1, sys, 0, *data))
    }

    /**
     * 摇杆用
     */
    fun sendJoystick(device: BleDevice?, isTapped: Boolean, speedX: Int, speedY: Int) {
        // The payload is the tap flag, then the X and Y speeds as two bytes each.
        val payload = ByteArray(5)

        val speedXBytes = ProtocolUtils.longToBytes(false, speedX.toLong(), 2)
        var speedYBytes: ByteArray
        // Y is negated for products with this flag, so the same stick motion drives pitch the
        // opposite way.
        if (device?.product?.propJoystickControll?.isPitchJoyControlSameAsVimble2 == true) {
            // 摇杆控制云台pitch轴方向反转
            speedYBytes = ProtocolUtils.longToBytes(false, (-speedY).toLong(), 2)
        } else {
            speedYBytes = ProtocolUtils.longToBytes(false, speedY.toLong(), 2)
        }
        payload[0] = if (isTapped) 1 else 0
        payload[1] = speedXBytes[0]
        payload[2] = speedXBytes[1]
        payload[3] = speedYBytes[0]
        payload[4] = speedYBytes[1]

        val tag = ProtocolUtils.describeRequest(14, -1, 0)
        // Written directly rather than queued, with command type 0 and command set 14.
        BleWriter.write(
            tag, device, *buildPacket(
                PacketConstants.PacketBytes.packetSub0, 0, 14, 0, *payload
            )
        )
    }

    fun sendDevice(device: BleDevice?, dest: ByteArray, group: Int, sys: Int, vararg data: Byte) {
        // Passes group both as the tag's group and as the command type; the fixed variants below
        // do the same with 0, 4, 3 and 1.
        BleWriter.write(
            ProtocolUtils.describeRequest(sys, -1, group),
            device,
            *buildPacket(dest, group, sys, 0, *data)
        )
    }

    fun sendDeviceSimple(device: BleDevice?, dest: ByteArray, sys: Int, vararg data: Byte) {
        BleWriter.write(
            ProtocolUtils.describeRequest(sys, -1, 0),
            device,
            *buildPacket(dest, 0, sys, 0, *data)
        )
    }

    fun sendDeviceType4(device: BleDevice?, dest: ByteArray, sys: Int, vararg data: Byte) {
        BleWriter.write(
            ProtocolUtils.describeRequest(sys, -1, 4),
            device,
            *buildPacket(dest, 4, sys, 0, *data)
        )
    }

    fun sendDeviceType3(device: BleDevice?, dest: ByteArray, sys: Int, vararg data: Byte) {
        BleWriter.write(
            ProtocolUtils.describeRequest(sys, -1, 3),
            device,
            *buildPacket(dest, 3, sys, 0, *data)
        )
    }

    fun sendDeviceType1(device: BleDevice?, dest: ByteArray, sys: Int, vararg data: Byte) {
        BleWriter.write(
            ProtocolUtils.describeRequest(sys, -1, 1),
            device,
            *buildPacket(dest, 1, sys, 0, *data)
        )
    }

    fun buildPacketWithByte(
        dest: ByteArray, cmdtype: Int, cmdset: Int, isencrypted: Int,
        task_id: Int, vararg data: Byte
    ): ByteArray {
        // Puts task_id, cut to its low byte, in front of the data; for example, task 5 with data
        // [7] gives [5,7].
        val payload0 = ByteArray(data.size + 1)
        payload0[0] = task_id.toByte()
        System.arraycopy(data, 0, payload0, 1, data.size)
        return buildPacket(dest, cmdtype, cmdset, isencrypted, *payload0)
    }

    fun buildPacket(
        dest: ByteArray, cmdtype: Int, cmdset: Int, isencrypted: Int,
        vararg data: Byte
    ): ByteArray {
        // The layout is dest, a 2-byte command, an encryption byte, a 2-byte length, the data and
        // a 2-byte CRC. The 11 extra bytes assume dest is 4 bytes long, so 3 data bytes make a
        // 14-byte packet.
        val packet = ByteArray(data.size + 11)
        var indext = 0
        System.arraycopy(dest, 0, packet, indext, dest.size)
        indext += dest.size
        // The type takes bits 13 and up and the set takes the low bits; for example, type 2 with
        // set 14 gives 16384 | 14 = 16398.
        val cmd = (cmdtype shl 13) or cmdset
        val cmdArr = ProtocolUtils.longToBytes(false, cmd.toLong(), 2)
        System.arraycopy(cmdArr, 0, packet, indext, 2)//cmd
        indext += 2
        packet[indext] = isencrypted.toByte()//enc
        indext++
        val dlen = data.size
        val dlenArray = ProtocolUtils.longToBytes(false, dlen.toLong(), 2)
        System.arraycopy(dlenArray, 0, packet, indext, 2)//len
        indext += 2
        if (dlen > 0) {
            System.arraycopy(data, 0, packet, indext, data.size)
        }
        // The CRC-16/XMODEM covers everything from index 2 up to the CRC slot, leaving out the
        // first two bytes; for 3 data bytes that is indices 2 through 11.
        val temp = packet.copyOfRange(2, packet.size - 2)
        val crcdata = ProtocolUtils.crc16Xmodem(temp)
        val crc = ProtocolUtils.longToBytes(false, crcdata.toLong(), 2)
        packet[packet.size - 2] = crc[0]
        packet[packet.size - 1] = crc[1]
        return packet
    }
}
