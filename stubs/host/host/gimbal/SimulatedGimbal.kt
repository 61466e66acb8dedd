// Host stand-in for the gimbal device (a device, so not rebuilt): a simulated gimbal under
// Robolectric's Bluetooth shadows. It advertises its name in a BLE scan, accepts a GATT connection
// with the services of its uuid type, reads every frame the app writes (protocol 2 packets and
// protocol 0/1 frames, CRC checked), answers gets from its own parameter store (a read of system
// parameter 0xab / 0xa5 from its current course / pitch), applies sets to it and pushes its state
// (gimbal angles and mode, battery, keys, camera mode) as the device does.
// Other flows (e.g. firmware upgrade) hook in with addService / addFrameHandler and answer through
// notify.
package host.gimbal

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.UUID

class SimulatedGimbal(
    val name: String,
    val address: String = "F0:0D:00:00:00:01",
    /** "NUS" (default), "SPG2", "G6" or "REMOTE", as the product table's uuidType. */
    val uuidType: String = "NUS",
    /** 2: A5 5A packets with a command set; 0/1: A5 5A / 55 AA frames with a 4-byte prefix. */
    val protocolType: Int = 2
) {
    /** Called with every value the app writes; returns true when it answered the frame itself. */
    fun interface FrameHandler {
        fun onWrite(gimbal: SimulatedGimbal, characteristic: UUID, value: ByteArray): Boolean
    }

    /** Parameter store: key "board:command:selector" (protocol 2) or "prefix" (0/1), value bytes. */
    val params = HashMap<String, ByteArray>()
    /** Every value the app wrote, in order. */
    val written = ArrayList<ByteArray>()
    var followMode = 1
    var battery = 80
    /** Angles in hundredths of a degree. */
    var pitch = 0
    var roll = 0
    var yaw = 0
    var cameraMode = 0
    var joystickX = 0
    var joystickY = 0
    /** Camera Wi-Fi networks in reach, SSID to password. */
    val cameraNetworks = LinkedHashMap<String, String>()
    /** What the app chose for the camera's Wi-Fi: camera id (sent by a G6 only), SSID and password. */
    var cameraId = -1
    var cameraSsid = ""
    var cameraPassword = ""
    /** When false the gimbal reads frames but answers none. */
    var answering = true
    /** The next answer goes out with a wrong CRC. */
    var corruptNextAnswer = false
    /** The next answer that this picks is left out, as a reply the app misses. */
    var dropAnswer: ((ByteArray) -> Boolean)? = null

    private val writeService: UUID
    private val writeChar: UUID
    private val notifyService: UUID
    private val notifyChar: UUID
    private val handler = Handler(Looper.getMainLooper())
    private val extraServices = ArrayList<BluetoothGattService>()
    /** The Bluetooth OTA service; its ability characteristic holds gimbal / keyboard versions and upgrade ways. */
    val otaService = BluetoothGattService(UUID.fromString("9e5d1e47-5c13-43a0-8635-82ad38a1386f"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val frameHandlers = ArrayList<FrameHandler>()
    private var gatt: BluetoothGatt? = null
    private var appCallback: BluetoothGattCallback? = null
    private var notifyCharacteristic: BluetoothGattCharacteristic? = null
    /** Cleared by disconnect (out of range): connection attempts go unanswered until advertise. */
    private var inRange = true

    init {
        when (uuidType) {
            "SPG2" -> { writeService = uuid16(0x7777); writeChar = uuid16(0x8877); notifyService = uuid16(0x6666); notifyChar = uuid16(0x8888) }
            "G6" -> { writeService = uuid16(0xFFFF); writeChar = uuid16(0xFF01); notifyService = writeService; notifyChar = uuid16(0xFF02) }
            "REMOTE" -> { writeService = uuid16(0xFFE1); writeChar = uuid16(0xFFE3); notifyService = writeService; notifyChar = uuid16(0xFFE2) }
            else -> {
                writeService = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
                writeChar = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
                notifyService = writeService
                notifyChar = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
            }
        }
        // Firmware versions and device data the app reads on connect (values little-endian)
        put(2, 31, byteArrayOf(127), le(0x0203))      // gimbal firmware
        put(4, 25, byteArrayOf(), le(0x0105))         // bluetooth firmware
        put(0, 33, byteArrayOf(), byteArrayOf(0, 0) + le(0x0203) + "SMST01".toByteArray() + ByteArray(4) + name.toByteArray())
        put(2, 31, byteArrayOf(102), le(0))           // installation method
        put(2, 31, byteArrayOf(7), le(80))            // voltage
        // Parameters under command 32 by protocol id: motor strength, joystick, follow, keys
        for (id in 7..39) put(2, 32, byteArrayOf(id.toByte()), le(if (id in 7..9) 50 else 0))
        put(2, 48, byteArrayOf(), byteArrayOf(0))     // shooting scene
        // Protocol 0/1: axis parameters 27 motor, 113/114 follow dead area / speed, 116 delay speed,
        // and on protocol 1 the camera parameters by code
        for (board in 0..2) for (p in intArrayOf(27, 113, 114, 116)) put(board, 0x06, byteArrayOf(p.toByte()), le(if (p == 27) 50 else 1))
        for (code in 7..39) put(2, 0x0E, byteArrayOf(code.toByte()), le(1))
        put(0, 0x06, byteArrayOf(127), le(0x0203))    // gimbal firmware
        put(0x10, 0, ByteArray(0), le(0x0105))         // bluetooth firmware
    }

    init {
        val ability = BluetoothGattCharacteristic(UUID.fromString("347f7608-2e2d-47eb-913b-75d4edc4de3b"),
            BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
        ability.value = le(0x0203) + le(0x0101) + byteArrayOf(0, 0, 0, 0)
        otaService.addCharacteristic(ability)
        extraServices.add(otaService)
    }

    fun key(board: Int, command: Int, selector: ByteArray) = "$board:$command:" + selector.joinToString(",")

    fun put(board: Int, command: Int, selector: ByteArray, value: ByteArray) {
        params[key(board, command, selector)] = value
    }

    /** A read of system parameter 0xab / 0xa5: the current course / pitch; null for any other. */
    fun angleParam(selector: ByteArray) = when (selector.firstOrNull()?.toInt()?.and(0xFF)) {
        0xab -> le(yaw)
        0xa5 -> le(pitch)
        else -> null
    }

    /** A value stored under command 32 (protocol 2), as an int. */
    fun param(protocolId: Int) = toInt(params[key(2, 32, byteArrayOf(protocolId.toByte()))]!!)

    /** Extra GATT service (e.g. an upgrade service); add before the app connects. */
    fun addService(service: BluetoothGattService) {
        extraServices.add(service)
    }

    fun addFrameHandler(frameHandler: FrameHandler) {
        frameHandlers.add(frameHandler)
    }

    /** Shows the gimbal to the next BLE scan: advertising data with its complete local name. */
    fun advertise() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { onConnect(it) }
        inRange = true
        val nameBytes = name.toByteArray()
        val record = byteArrayOf(2, 1, 6, (nameBytes.size + 1).toByte(), 9) + nameBytes
        // The RSSI is fixed at -50 and the timestamp at 0, where a real scan reports measured
        // values.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0))
    }

    private fun onConnect(gatt: BluetoothGatt) {
        if (!inRange) return
        this.gatt = gatt
        val shadow = shadowOf(gatt)
        val write = BluetoothGattCharacteristic(writeChar,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE)
        val notify = BluetoothGattCharacteristic(notifyChar, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        notify.addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE))
        val service = BluetoothGattService(writeService, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(write)
        if (notifyService == writeService) service.addCharacteristic(notify)
        else shadow.addDiscoverableService(BluetoothGattService(notifyService, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(notify) })
        shadow.addDiscoverableService(service)
        extraServices.forEach { shadow.addDiscoverableService(it) }
        for (s in listOf(service) + extraServices) for (c in s.characteristics)
            if (c.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) shadow.allowCharacteristicNotification(c)
        shadow.allowCharacteristicNotification(notify)
        notifyCharacteristic = notify
        val app = shadow.gattCallback
        appCallback = app
        // The app's callback is wrapped so that the gimbal reads each write before the app hears
        // that it went out
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(g, status, newState)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(g, d, status)
            override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
                app.onCharacteristicRead(g, c, value, status)
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                val value = c.value.clone()
                app.onCharacteristicWrite(g, c, status)
                handler.post { onWrite(c.uuid, value) }
            }
        })
        handler.post { app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED) }
    }

    /** Drops the link as a device going out of range does. */
    fun disconnect() {
        val g = gatt ?: return
        inRange = false
        handler.post { appCallback?.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED) }
    }

    /** Sends [value] to the app as a notification of [characteristic] (the protocol's own by default). */
    fun notify(value: ByteArray, characteristic: BluetoothGattCharacteristic? = notifyCharacteristic) {
        val g = gatt ?: return
        val c = characteristic ?: return
        // This is posted whether or not the app enabled notifications through the client config
        // descriptor, while a BLE peripheral notifies only once that descriptor is written.
        handler.post { appCallback?.onCharacteristicChanged(g, c, value) }
    }

    private fun onWrite(characteristic: UUID, value: ByteArray) {
        written.add(value)
        if (frameHandlers.any { it.onWrite(this, characteristic, value) }) return
        if (characteristic != writeChar) return
        if (protocolType == 2) Protocol2.onFrame(this, value) else Protocol01.onFrame(this, value)
    }

    /** Sends an answer frame unless the gimbal is silent; the CRC is spoiled when asked to. */
    internal fun answer(frame: ByteArray) {
        if (!answering) return
        if (dropAnswer?.invoke(frame) == true) { dropAnswer = null; return }
        if (corruptNextAnswer) {
            corruptNextAnswer = false
            frame[frame.size - 1] = (frame[frame.size - 1] + 1).toByte()
        }
        notify(frame)
    }

    /** Pushes the gimbal state (mode, angles) and, for protocol 0/1, the status with battery. */
    fun pushState() {
        if (protocolType == 2) Protocol2.pushState(this) else Protocol01.pushState(this)
    }

    /** Pushes the key state: which of record / mode / control keys are held, and the zoom wheel's turn (protocol 2). */
    fun pushKeys(record: Boolean, mode: Boolean, control: Boolean, wheel: Int = 0) {
        if (protocolType == 2) Protocol2.pushKeys(this, record, mode, control, wheel) else Protocol01.pushKeys(this, record, mode, control)
    }

    /** Pushes a key's function as protocol 2 does (0 photo, 1 video, 2 mode, 3 camera switch, 4 parameter). */
    fun pushKeyFunction(function: Int, value: Int = 0) = Protocol2.pushKeyFunction(this, function, value)

    companion object {
        private val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        fun uuid16(value: Int): UUID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", value))

        fun le(value: Int) = byteArrayOf(value.toByte(), (value shr 8).toByte())

        fun toInt(bytes: ByteArray): Int {
            var v = 0
            for (i in bytes.indices.reversed()) v = (v shl 8) or (bytes[i].toInt() and 0xFF)
            // two bytes are a signed 16-bit number
            return if (bytes.size == 2) v.toShort().toInt() else v
        }

        /** CRC-16/XMODEM (init 0) or CCITT-FALSE (init FFFF) over [data]. */
        fun crc16(data: ByteArray, init: Int): Int {
            var crc = init
            for (b in data) {
                crc = crc xor ((b.toInt() and 0xFF) shl 8)
                repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
            }
            return crc and 0xFFFF
        }
    }
}
