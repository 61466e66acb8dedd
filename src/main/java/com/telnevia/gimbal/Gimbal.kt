/*
 * Process-wide gimbal singleton that configures the BLE manager and state observer, hands out the
 * communicator for whichever device is active, and tracks firmware upgraders. Destroy tears the
 * BLE layer down and forgets every registered upgrader.
 */
package com.telnevia.gimbal

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.request.Communicator
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.telnevia.ble.request.PushRequester
import com.telnevia.ble.upgrade.Upgrader
import com.telnevia.gimbal.model.GimbalEventListener
import com.telnevia.gimbal.model.GimbalStateObserverable
import com.telnevia.gimbal.model.entity.FirmwareVersions
import com.snail.commons.AppHolder
import com.snail.commons.utils.isRunInDebug
import com.snail.easyble.core.Ble
import com.snail.easyble.util.BleLogger
import org.greenrobot.eventbus.EventBus

class Gimbal {

    /**
     * The holder object defers building the singleton until instance is first read, and JVM class
     * initialization makes that happen once.
     */
    private object Holder {
        val gimbal = Gimbal()
    }

    companion object {
        val instance = Holder.gimbal
    }

    /**
     * A private bus separate from the default EventBus, so gimbal events reach only subscribers
     * registered on this instance.
     */
    val eventBus = EventBus.builder().build()

    private val upgraders = ArrayList<Upgrader<*>>()

    val firmwareVersions = FirmwareVersions()

    fun init(application: Application) {
        BleManager.instance.initialize(application, "file:///android_asset/gimbal-config.json")
        BleManager.instance.getConfiguration().apply {
            requestTimeoutMillis = 5000
            scanConfig.setUseBluetoothLeScanner(true)
            scanConfig.setAcceptSysConnectedDevice(true)
        }
        BleManager.instance.getConfiguration().setSearchalbeOnly(FYProduct.Model.SMART_STABILIZER)
        GimbalStateObserverable.instance.init()
        // Debug builds turn BLE logging on but drop any message containing one of these four hex
        // sequences.
        if (AppHolder.context.isRunInDebug()) {
            Ble.instance.logger.setLogEnabled(true)
            Ble.instance.logger.filter = object : BleLogger.Filter {
                override fun accept(tag: String, type: Int, priority: Int, msg: String)= !msg.contains("A5 5A 00 FF 1E") && !msg.contains("A5 5A 03 99") && !msg.contains("A5 5A 03 10") && !msg.contains("A5 5A 00 10")
            }
        }
    }

    fun destroy() {
        GimbalStateObserverable.instance.destroy()
        BleManager.instance.destroy()
        upgraders.clear()
    }

    /**
     * Resolved from the current active device on every call, so a device switch is picked up by
     * the next call.
     */
    fun getCommunicator(): Communicator = BleManager.instance.getCommunicator(BleManager.instance.getActiveDevice())

    fun getPushRequester(): PushRequester = getCommunicator().pushRequester

    fun obtainGeneralRequestBuilder(): GeneralParamsRequesterBuilder = getCommunicator().obtainGeneralRequestBuilder()

    fun enableGimbalEventListener(activity: FragmentActivity) {
        val listener = GimbalEventListener()
        listener.listen(activity)
    }

    fun setAutoReconnectEnabled(enabled: Boolean) {
        // With no active device or no connection, nothing changes.
        BleManager.instance.getActiveDevice()?.let { Ble.instance.getConnection(it) }?.config?.let {
            it.autoReconnect = enabled
        }
    }

    fun onUpgradeStart(upgrader: Upgrader<*>) {
        synchronized(this) {
            // Duplicate starts are ignored, so the list holds each upgrader at most once and a
            // single stop removes it.
            if (!upgraders.contains(upgrader)) {
                upgraders.add(upgrader)
            }
        }
    }

    fun onUpgradeStop(upgrader: Upgrader<*>) {
        synchronized(this) {
            upgraders.remove(upgrader)
        }
    }

    /**
     * True if any registered upgrader still reports itself upgrading, and false when the list is
     * empty, including after destroy.
     */
    fun isUpgrading() = upgraders.any { it.isUpgrading() }
}
