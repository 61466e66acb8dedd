/*
 * Base for per-device parsers that take notification bytes from the BLE stack, decode them in a
 * subclass's parseData, and publish the results as ResponseEvents. register must run before any
 * data flows. It replaces any parser already held for the same address, creates the handler and
 * subscribes to the stack, and release undoes the subscription and removes the parser. Decoded
 * values go into a shared Cache. Helpers build events, advance the RequestQueue when a reply
 * answers a queued request, parse firmware version records and derive the zoom direction from
 * recent status values.
 */
package app.ble.control

import app.ble.core.ProtocolUtils
import app.ble.request.BaseRequest
import app.ble.request.RequestQueue
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.telnevia.ble.BleManager
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.data.ZoomState
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Cache
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.FirmwareVersion
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.entity.UpgradeWays
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import java.nio.ByteBuffer
import java.util.UUID

/**
 * 设备数据解析
 */
abstract class DeviceParser(val device: BleDevice) : SimpleBleEventObserver() {

    /**
     * Both stay null until register runs, and until then onCharacteristicChanged posts nothing, so
     * incoming values are dropped.
     */
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * resetCache replaces this with a fresh Cache, and parseFirmware then adds to whichever
     * instance is current.
     */
    var cache = Cache(device)

    /**
     * The last zoom direction computed by updateZoom, which is 0 before the first call.
     */
    private var currentZoom = 0
    /**
     * A rolling window of at most ten status values, oldest first.
     */
    private val zoomCache = ArrayList<Int>() //变焦状态缓存

    /**
     * Marks the event as a success and sets its type field to 1 for set requests and 2 for all
     * others.
     */
    protected fun buildEvent(task: BaseRequest, data: Any?) =
        ResponseEvent(
            device,
            task.tag,
            task.command,
            if (task.isSetRequest) 1 else 2,
            true,
            data
        )

    protected fun resetCache() {
        cache = Cache(device)
    }

    /**
     *  解析
     */
    abstract fun parseData(payload: ByteArray)

    /**
     * A reply to a queued request first advances the RequestQueue with the event; every event,
     * queued or not, then goes to the observers.
     */
    protected fun dispatchEvent(req: BaseRequest?, event: ResponseEvent) {
        if (req != null) {
            RequestQueue.instance.scheduleNext(true, event)
        }
        BleManager.instance.observable.dispatchResponse(event)
    }

    /**
     * Reads data as a run of records, each a 2-byte type, a 2-byte length and that many value
     * bytes. For example, type 1 with length 2 sets the gimbal version from its two value bytes.
     */
    protected fun parseFirmware(req: BaseRequest?, data: ByteArray, original: ByteArray) {
        //通用固件版本解析
        val buffer = ByteBuffer.wrap(data)
        // Stops once four or fewer bytes remain, so a trailing partial header is ignored.
        while (buffer.remaining() > 4) {
            val type = ProtocolUtils.bytesToInt(false, buffer.get(), buffer.get())
            val len = ProtocolUtils.bytesToInt(false, buffer.get(), buffer.get())
            // A length past the end of the buffer ends parsing instead of throwing, and records
            // read before it stay applied.
            if (len < 0 || len > buffer.remaining()) break
            val verData = ByteArray(len)
            buffer.get(verData)

            val ver = ProtocolUtils.bytesToInt(false, *verData)
            when (type) {
                1 -> {
                    cache.setFirmwareVersion(Firmware.Type.GIMBAL, FirmwareVersion(Firmware.Type.GIMBAL, ver))
                }
                2 -> {
                    cache.setFirmwareVersion(Firmware.Type.KEYBOARD, FirmwareVersion(Firmware.Type.KEYBOARD, ver))
                }
                3 -> {
                    cache.setFirmwareVersion(Firmware.Type.BLUETOOTH, FirmwareVersion(Firmware.Type.BLUETOOTH, ver))
                }
                // Types 4 to 6 keep their raw bytes in upgradeWays, which is created on first use;
                // any other type is skipped.
                4, 5, 6 -> {
                    if (cache.upgradeWays == null) cache.upgradeWays = UpgradeWays()
                    cache.upgradeWays!!.put(type, verData)
                }
            }
        }

        // Replies only for a request and only when upgradeWays exists, which may come from an
        // earlier call because the cache persists until resetCache.
        if (req != null && cache.upgradeWays != null)
            dispatchEvent(req, buildEvent(req, cache.upgradeWays).setRaw(original))
    }

    /**
     * 根据最近的变焦状态判断变焦方向
     */
    protected fun updateZoom(statusZoom: Int, level: Int): Boolean {
        // Appends the status and drops the oldest entry once there are more than ten.
        zoomCache.add(statusZoom)
        if (zoomCache.size > 10) {
            zoomCache.removeAt(0)
        }

        var result = -1
        var zoomOut = 0
        var zoomIn = 0
        // The direction comes from the last three entries when they all agree. Otherwise result
        // becomes -2 and falls back to counting 1s and 2s over the whole window. For example, in
        // the window [1,2,2,1,2] the last three (2,1,2) disagree, with two 1s and three 2s, so the
        // result is 2; a tie also gives 2.
        zoomCache.forEachIndexed { index, i ->
            if (index >= zoomCache.size - 3 || zoomCache.size < 4) {
                if (result == -2) {
                    // do nothing
                } else if (result == -1 || result == i) {
                    result = i
                } else {
                    result = -2
                }
            }

            if (i == 1) zoomOut++
            else if (i == 2) zoomIn++
        }
        if (result < 0) {
            result = if (zoomOut > zoomIn) 1 else 2
        }

        // Returns true without publishing only when the direction stays 0, which happens when
        // every considered status is 0. Any other outcome publishes a ZoomState event with id 40
        // and returns false.
        val update = if (currentZoom == 0 && result == currentZoom) {
            true
        } else {
            BleManager.instance.observable.dispatchResponse(ResponseEvent(device, 40, 0, ZoomState(result, level)))
            false
        }
        currentZoom = result
        return update
    }

    fun register() {
        // Releases any parser already registered for this address, so only one stays subscribed
        // per device.
        val parser = BleManager.instance.removeParser(device.addr)
        parser?.release()

        handlerThread = HandlerThread("Parser").apply { start() }
        handler = Handler(Looper.myLooper())

        Ble.getInstance().registerObserver(this)
        BleManager.instance.addParser(this)
    }

    fun release() {
        Ble.getInstance().unregisterObserver(this)
        handlerThread?.quit()
        BleManager.instance.removeParser(device.addr)
    }

    override fun onCharacteristicChanged(
        device: Device, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray
    ) {
        // Notifications from other devices are ignored. The value is handed, together with this
        // parser, to PayloadWriteTask on the handler.
        if (device == this.device) {
            handler?.post(PayloadWriteTask(this, value))
        }
    }
}
