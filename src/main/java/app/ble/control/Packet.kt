/*
 * Holds one frame decoded by CmdFrameParser, with the raw bytes in frame. clone is a shallow
 * Object copy that shares the payload and frame arrays.
 */
package app.ble.control

class Packet : Cloneable {
    var header1: Byte = 0
    var header2: Byte = 0
    var deviceType: Byte = 0
    var commandCode: Byte = 0
    var sourceId = 0
    var subCommand = 0
    var sequence: Byte = 0
    var payloadLength = 0
    var checksum = 0
    var broadcast = false

    var payload = byteArrayOf()
    var frame = byteArrayOf()

    public override fun clone(): Any {
        return super.clone()
    }
}
