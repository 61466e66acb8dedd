// Stand-in for the easyble library's Connection (not served by any registry): one GATT connection
// over android.bluetooth. It connects, discovers services, then runs reads, writes and notification
// switches one at a time (GATT allows one outstanding operation) and reports them to Ble's
// observers; a dropped link reconnects while config.autoReconnect is set.
package com.snail.easyble.core

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.snail.easyble.callback.CharacteristicReadCallback
import com.snail.easyble.callback.ConnectionStateChangeListener
import java.util.UUID

class Connection internal constructor(
    private val context: Context, val device: Device, private val ble: Ble,
    private val listener: ConnectionStateChangeListener?
) {
    val config = ConnectionConfig()
    private val handler = Handler(Looper.getMainLooper())
    private val requests = ArrayList<Request>()
    private var current: Request? = null
    private var gatt: BluetoothGatt? = null

    val connctionState get() = device.connectionState

    private val timeoutTask = Runnable {
        if (device.connectionState in 1..4) {
            notify("onConnectTimeout", ValueTypePair(device, Device::class.java), ValueTypePair(0, Int::class.java))
            listener?.onConnectTimeout(device, 0)
            gatt?.disconnect()
            gatt?.close()
            gatt = null
            setState(0)
        }
    }

    private val requestTimeoutTask = Runnable { current?.let { fail(it, 1) } }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            handler.post {
                if (device.connectionState == 6) return@post
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    setState(3)
                    if (g.discoverServices()) setState(4)
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    clearRequests()
                    g.close()
                    gatt = null
                    setState(0)
                    if (config.autoReconnect) connect()
                }
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            handler.post {
                handler.removeCallbacks(timeoutTask)
                if (status == BluetoothGatt.GATT_SUCCESS) setState(5) else disconnect()
            }
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            val value = c.value?.clone() ?: ByteArray(0)
            handler.post { done(status) { notify("onCharacteristicWrite", *pairs(it, value)) } }
        }

        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            handler.post {
                done(status) {
                    val cb = it.callback
                    if (cb is CharacteristicReadCallback) cb.onCharacteristicRead(device, it.tag, it.service, it.characteristic, value)
                    else notify("onCharacteristicRead", *pairs(it, value))
                }
            }
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            handler.post {
                done(status) {
                    val on = it.value != null
                    notify("onNotificationChanged", ValueTypePair(device, Device::class.java), ValueTypePair(it.tag, String::class.java),
                        ValueTypePair(it.service, UUID::class.java), ValueTypePair(it.characteristic, UUID::class.java),
                        ValueTypePair(d.uuid, UUID::class.java), ValueTypePair(on, Boolean::class.java))
                }
            }
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) {
            val copy = value.clone()
            handler.post {
                notify("onCharacteristicChanged", ValueTypePair(device, Device::class.java), ValueTypePair(c.service.uuid, UUID::class.java),
                    ValueTypePair(c.uuid, UUID::class.java), ValueTypePair(copy, ByteArray::class.java))
            }
        }
    }

    internal fun connect() {
        setState(1)
        gatt = device.originalDevice.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
        if (gatt == null) {
            setState(0)
            listener?.onConnectFailed(device, 0)
            notify("onConnectFailed", ValueTypePair(device, Device::class.java), ValueTypePair(0, Int::class.java))
            return
        }
        handler.postDelayed(timeoutTask, config.connectTimeoutMillis.toLong())
    }

    internal fun disconnect() {
        config.autoReconnect = false
        gatt?.disconnect()
    }

    internal fun release() {
        handler.removeCallbacks(timeoutTask)
        clearRequests()
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        setState(6)
    }

    /** Clears the GATT's service cache by its hidden refresh method, as the library does. */
    internal fun refresh() {
        gatt?.let { g -> runCatching { g.javaClass.getMethod("refresh").invoke(g) } }
    }

    fun getCharacteristic(service: UUID, characteristic: UUID): BluetoothGattCharacteristic? =
        gatt?.getService(service)?.getCharacteristic(characteristic)

    fun writeCharacteristic(tag: String, service: UUID, characteristic: UUID, value: ByteArray?) =
        enqueue(Request(Request.RequestType.WRITE_CHARACTERISTIC, tag, service, characteristic, value))

    @JvmOverloads
    fun readCharacteristic(tag: String, service: UUID, characteristic: UUID, callback: CharacteristicReadCallback? = null) =
        enqueue(Request(Request.RequestType.READ_CHARACTERISTIC, tag, service, characteristic, null, callback))

    fun enableNotification(tag: String, service: UUID, characteristic: UUID) =
        enqueue(Request(Request.RequestType.SET_NOTIFICATION, tag, service, characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))

    fun disableNotification(tag: String, service: UUID, characteristic: UUID) =
        enqueue(Request(Request.RequestType.SET_NOTIFICATION, tag, service, characteristic, null))

    private fun enqueue(request: Request) {
        handler.post {
            requests.add(request)
            if (current == null) next()
        }
    }

    private fun next() {
        val request = requests.removeFirstOrNull() ?: return
        current = request
        val c = getCharacteristic(request.service, request.characteristic)
        val started = c != null && device.connectionState == 5 && when (request.type) {
            Request.RequestType.WRITE_CHARACTERISTIC -> {
                c.value = request.value ?: ByteArray(0)
                gatt!!.writeCharacteristic(c)
            }
            Request.RequestType.READ_CHARACTERISTIC -> gatt!!.readCharacteristic(c)
            Request.RequestType.SET_NOTIFICATION -> {
                val d = c.getDescriptor(CLIENT_CONFIG)
                gatt!!.setCharacteristicNotification(c, request.value != null) && d != null && run {
                    d.value = request.value ?: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                    gatt!!.writeDescriptor(d)
                }
            }
        }
        if (!started) fail(request, 0)
        else if (current === request) handler.postDelayed(requestTimeoutTask, REQUEST_TIMEOUT_MILLIS)
    }

    /** Ends the current request: [onSuccess] on GATT success, the failure report otherwise. */
    private fun done(status: Int, onSuccess: (Request) -> Unit) {
        val request = current ?: return
        handler.removeCallbacks(requestTimeoutTask)
        if (status == BluetoothGatt.GATT_SUCCESS) {
            current = null
            onSuccess(request)
            next()
        } else fail(request, status)
    }

    private fun fail(request: Request, failType: Int) {
        handler.removeCallbacks(requestTimeoutTask)
        current = null
        val cb = request.callback
        if (cb != null) cb.onRequestFailed(device, request.tag, request.type, failType, request.value)
        else notify("onRequestFailed", ValueTypePair(device, Device::class.java), ValueTypePair(request.tag, String::class.java),
            ValueTypePair(request.type, Request.RequestType::class.java), ValueTypePair(failType, Int::class.java),
            ValueTypePair(request.value, ByteArray::class.java))
        next()
    }

    private fun clearRequests() {
        handler.removeCallbacks(requestTimeoutTask)
        requests.clear()
        current = null
    }

    private fun pairs(request: Request, value: ByteArray) = arrayOf(
        ValueTypePair(device, Device::class.java), ValueTypePair(request.tag, String::class.java),
        ValueTypePair(request.service, UUID::class.java), ValueTypePair(request.characteristic, UUID::class.java),
        ValueTypePair(value, ByteArray::class.java))

    private fun setState(state: Int) {
        device.connectionState = state
        listener?.onConnectionStateChanged(device)
        notify("onConnectionStateChanged", ValueTypePair(device, Device::class.java))
    }

    private fun notify(methodName: String, vararg pairs: ValueTypePair) = ble.notifyObservers(methodName, *pairs)

    companion object {
        private val CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private const val REQUEST_TIMEOUT_MILLIS = 3000L
    }
}
