/*
 * Receives events from the Ble library as a BleEventObserver and passes the relevant ones on to
 * registered GimbalStateObserver instances. Connection and notification changes become
 * onBleConnectionChange, and response events are sorted by reqRespId into zoom, gimbal-state, key
 * and parameter callbacks. A shared instance comes from Holder; init registers it with Ble and
 * destroy clears the observers and unregisters it. The observer list is guarded by its own
 * monitor, and every broadcast loops over a copy so callbacks run outside that lock. A newly
 * registered observer gets the active device's current state posted to the main thread.
 */
package com.telnevia.gimbal.model

import android.os.Handler
import android.os.Looper

import com.telnevia.ble.BleManager
import com.telnevia.ble.callback.BleEventObserver
import com.telnevia.ble.data.GimbalState
import com.telnevia.ble.data.KeyClick
import com.telnevia.ble.data.KeyFunction
import com.telnevia.ble.data.ZoomState
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.router.gimbal.GimbalStateObserver
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import com.snail.easyble.core.Request

import java.util.UUID

class GimbalStateObserverable(): BleEventObserver {
    companion object {
        /**
         * Resolved through the private Holder object, so every caller that uses instance shares
         * one object.
         */
        val instance: GimbalStateObserverable = Holder.instance
    }

    /**
     * Kept in registration order; every access goes through synchronized(observers), and the
     * contains check in regesiterObserver keeps entries unique.
     */
    private val observers: ArrayList<GimbalStateObserver> = ArrayList()
    /**
     * Main-thread handler used only to deliver the initial connection state to a newly registered
     * observer.
     */
    private val handle = Handler(Looper.getMainLooper())

    /**
     * Adds the observer once and queues the current connection state for it. Registering an
     * observer that is already present does nothing, so no second state callback is sent. The
     * state is posted, so even a caller on the main thread receives it only after this method
     * returns.
     */
    fun regesiterObserver(observer: GimbalStateObserver) {
        synchronized(observers) {
            if (!observers.contains(observer)) {
                observers.add(observer)
                nofityConnectionState(observer)
            }
        }
    }

    /**
     * Removes the observer if present and otherwise does nothing. A broadcast that already took
     * its copy of the list can still call the removed observer once more.
     */
    fun unregisterObserver(observer: GimbalStateObserver) {
        synchronized(observers) {
            val index = observers.indexOf(observer)
            if (index != -1) {
                observers.removeAt(index)
            }
        }
    }

    @InvokeThread(RunOn.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        // The cast assumes the library passes BleDevice objects; any other Device subtype throws
        // ClassCastException here.
        val product = (device as BleDevice).product

        // State 5 produces no callback; state 1 is forwarded as 1, and every other state is
        // forwarded as 0.
        if (5 != device.connectionState) {
            getObservers().forEach { observer ->
                observer.onBleConnectionChange(
                    product.series,
                    product.model.modelName,
                    product.protocolType,
                    if (1 == device.connectionState) 1 else 0,
                )
            }
        }
    }

    @InvokeThread(RunOn.MAIN)
    override fun onNotificationChanged(
        device: Device,
        tag: String,
        serviceUuid: UUID,
        characteristicUuid: UUID,
        descriptorUuid: UUID,
        isEnabled: Boolean
    ) {
        // Only enabling a notification is reported, as connection state 2; disabling one sends
        // nothing.
        if (isEnabled) {
            val product = (device as BleDevice).product

            getObservers().forEach { observer ->
                observer.onBleConnectionChange(
                    product.series,
                    product.model.modelName,
                    product.protocolType,
                    2
                )
            }
        }
    }

    /**
     * This and the following callbacks up to onIndicationChanged have empty bodies, so those
     * events are received and dropped.
     */
    @InvokeThread(RunOn.MAIN)
    override fun onConnectTimeout(device: Device, type: Int) {
    }

    @InvokeThread(RunOn.MAIN)
    override fun onConnectFailed(device: Device?, type: Int) {
    }

    @InvokeThread(RunOn.MAIN)
    override fun onBluetoothStateChanged(state: Int) {
    }

    @InvokeThread(RunOn.MAIN)
    override fun onRequestFailed(
        device: Device,
        tag: String,
        requestType: Request.RequestType,
        failType: Int,
        src: ByteArray?
    ) {
    }

    @InvokeThread(RunOn.MAIN)
    override fun onCharacteristicRead(
        device: Device,
        tag: String,
        serviceUuid: UUID,
        characteristicUuid: UUID,
        value: ByteArray
    ) {

    }

    @InvokeThread(RunOn.MAIN)
    override fun onCharacteristicWrite(
        device: Device,
        tag: String,
        serviceUuid: UUID,
        characteristicUuid: UUID,
        value: ByteArray
    ) {

    }

    @InvokeThread(RunOn.MAIN)
    override fun onRemoteRssiRead(device: Device, tag: String, rssi: Int) {
    }

    @InvokeThread(RunOn.MAIN)
    override fun onMtuChanged(device: Device, tag: String, mtu: Int) {
    }

    @InvokeThread(RunOn.MAIN)
    override fun onCharacteristicChanged(
        device: Device,
        serviceUuid: UUID,
        characteristicUuid: UUID,
        value: ByteArray
    ) {

    }

    @InvokeThread(RunOn.MAIN)
    override fun onDescriptorRead(
        device: Device,
        tag: String,
        serviceUuid: UUID,
        characteristicUuid: UUID,
        descriptorUuid: UUID,
        value: ByteArray
    ) {

    }

    @InvokeThread(RunOn.MAIN)
    override fun onPhyRead(device: Device, tag: String, txPhy: Int, rxPhy: Int) {
    }

    @InvokeThread(RunOn.MAIN)
    override fun onPhyUpdate(device: Device, tag: String, txPhy: Int, rxPhy: Int) {
    }

    @InvokeThread(RunOn.MAIN)
    override fun onIndicationChanged(
        device: Device,
        tag: String,
        serviceUuid: UUID,
        characteristicUuid: UUID,
        descriptorUuid: UUID,
        isEnabled: Boolean
    ) {
    }

    @InvokeThread(RunOn.MAIN)
    override fun onResponseEvent(event: ResponseEvent) {
        // Each reqRespId implies the type of event.data, which is cast without a check, so a
        // payload of another type throws ClassCastException. Ids without a branch are ignored.
        when (event.reqRespId) {
            40 -> {
                notifyAllOnZoom(event.data as ZoomState)
            }
            48 -> {
                notifyAllGimbalState(event.data as GimbalState)
            }
            47 -> {
                val keyClick = event.data as KeyClick
                // For type 0, a long click maps to onVideoKeyDown and a short one to
                // onPhotoKeyDown. Types 1 and 4 react only to short clicks, and any other type is
                // ignored.
                when (keyClick.type) {
                    0 -> {
                        if (keyClick.isLongClick) notifyAllOnVideoKeyDown() else notifyAllOnPhotoKeyDown()
                    }
                    1 -> {
                        if (!keyClick.isLongClick) notifyAllOnSwitchCameraParamSetting()
                    }
                    4 -> {
                        if (!keyClick.isLongClick) notifyAllOnSwitchCameraMode()
                    }
                    else -> {}
                }
            }
            89 -> {
                val keyFunction = event.data as KeyFunction
                // Each key function type maps to one callback. For type 5 the signed value is
                // passed as adjustType and its absolute value as speed, so value -3 becomes
                // onAdjustParam(-3, 3).
                when (keyFunction.type) {
                    0 -> {
                        notifyAllOnPhotoKeyDown()
                    }
                    1 -> {
                        notifyAllOnVideoKeyDown()
                    }
                    2 -> {
                        notifyAllOnSwitchCameraMode()
                    }
                    3 -> {
                        notifyAllOnSwitchCamera()
                    }
                    4 -> {
                        notifyAllOnSwitchCameraParamSetting()
                    }
                    5 -> {
                        notifyAllAdjustParam(keyFunction.value, Math.abs(keyFunction.value))
                    }
                    else -> {
                    }
                }
            }
            39 -> {
                notifyAllOnSwitchCamera()
            }
            else -> {

            }
        }
    }

    private fun nofityConnectionState(observer: GimbalStateObserver) {
        // With no active device nothing is posted, so the new observer waits for the next
        // connection or notification event.
        val activeDevice = BleManager.instance.getActiveDevice()

        // The code is computed now, with isConnecting checked before isConnected, so a device
        // reporting both yields 1. It is delivered later on the main thread and may be out of date
        // by then.
        if (activeDevice != null) {
            // 1: connecting, 2: connected, 0: disconnected
            val connectionState = if (activeDevice.isConnecting) {
                1
            } else if (activeDevice.isConnected) {
                2
            } else 0

            handle.post {
                observer.onBleConnectionChange(
                    activeDevice.product.series,
                    activeDevice.product.model.modelName,
                    activeDevice.product.protocolType,
                    connectionState
                )
            }
        }
    }

    /**
     * Each notifyAll helper below takes a fresh copy through getObservers and calls one observer
     * method in registration order on the current thread.
     */
    private fun notifyAllOnZoom(zoomState: ZoomState) {
        getObservers().forEach { observer ->
            observer.onZoom(zoomState.type, zoomState.speed)
        }
    }

    private fun notifyAllAdjustParam(adjustType: Int, speed: Int) {
        getObservers().forEach { observer ->
            observer.onAdjustParam(adjustType, speed)
        }
    }

    private fun notifyAllGimbalState(gimbalState: GimbalState) {
        getObservers().forEach { observer ->
            observer.onGimbalState(
                gimbalState.followMode,
                gimbalState.courseAngle,
                gimbalState.rollAngle,
                gimbalState.pitchAngle,
                gimbalState.batLevel
            )
        }
    }

    private fun notifyAllOnVideoKeyDown() {
        getObservers().forEach { observer ->
            observer.onVideoKeyDown()
        }
    }

    private fun notifyAllOnPhotoKeyDown() {
        getObservers().forEach { observer ->
            observer.onPhotoKeyDown()
        }
    }

    private fun notifyAllOnSwitchCameraParamSetting() {
        getObservers().forEach { observer ->
            observer.onSwitchCameraParamSetting()
        }
    }

    private fun notifyAllOnSwitchCamera() {
        getObservers().forEach { observer ->
            observer.onSwitchCamera()
        }
    }

    private fun notifyAllOnSwitchCameraMode() {
        getObservers().forEach { observer ->
            observer.onSwitchCameraMode()
        }
    }

    /**
     * Clears observers before unregistering from Ble. A later init registers the same instance
     * again, but earlier observers must register again themselves.
     */
    fun destroy() {
        synchronized(observers) { observers.clear() }
        Ble.getInstance().unregisterObserver(this)
    }

    /**
     * Until this runs no Ble events reach the instance, so observers registered earlier receive
     * only the initial state from regesiterObserver.
     */
    fun init() {
        Ble.getInstance().registerObserver(this)
    }

    /**
     * Copies the list under the lock and returns the copy, so callbacks run without the lock held
     * and an observer may register or unregister from inside its own callback without disturbing
     * the loop in progress.
     */
    private fun getObservers(): Array<GimbalStateObserver> {
        return synchronized(observers) { observers.toTypedArray() }
    }

    /**
     * The instance is created when Holder is first initialised.
     */
    private object Holder { val instance = GimbalStateObserverable() }
}
