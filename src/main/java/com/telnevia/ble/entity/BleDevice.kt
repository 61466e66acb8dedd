/*
 * Wraps a Bluetooth device in a parcelable type whose product profile and feature support come
 * from the shared BleManager. The product is looked up by name in the manager's product config,
 * and supportProperty checks a property's minimum versions against the firmware versions that the
 * manager caches for this device.
 */
package com.telnevia.ble.entity

import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.os.Parcelable
import com.telnevia.ble.BleManager
import com.snail.easyble.core.Device

class BleDevice : Device, Parcelable {


    @JvmField
    var innteralProduct: FYProduct? = null


    // 未找到配置时返回默认产品，但不缓存，下次仍会重新查找
    val product: FYProduct
        get() {
            if (innteralProduct == null) {
                // A null config also leaves the field null, so the lookup repeats on each access.
                innteralProduct = BleManager.instance.productConfig?.findProduct(name)
            }
            return innteralProduct ?: FYProduct()
        }


    constructor(originalDevice: BluetoothDevice) : super(originalDevice)

    /**
     * Reads the wrapped BluetoothDevice first, then the base fields; the !! throws if the parcel
     * holds a null device.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<BluetoothDevice>(
            BluetoothDevice::class.java.classLoader
        )!!
    ) {
        super.readFromParcel(source)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }


    /**
     * 判断当前设备是否支持某个属性
     */
    fun supportProperty(property: Property?): Boolean {
        var result = false
        if (property != null && property.support) {
            val cache = BleManager.instance.getRealCache(this)
            // A missing version counts as 0, so a property with minBluetoothVersion 3 gives false
            // while no Bluetooth version is cached.
            val gimbalVersion = cache.getFirmwareVersion(Firmware.Type.GIMBAL)?.versionCode() ?: 0
            val bleVersion = cache.getFirmwareVersion(Firmware.Type.BLUETOOTH)?.versionCode() ?: 0
            val keyboardVersion = cache.getFirmwareVersion(Firmware.Type.KEYBOARD)?.versionCode() ?: 0

            result = (property.minBluetoothVersion <= bleVersion && property.minGimbalVersion <= gimbalVersion
                    && property.minKeyboardVersion <= keyboardVersion)
        }
        return result
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BleDevice> = object : Parcelable.Creator<BleDevice> {
            override fun createFromParcel(source: Parcel): BleDevice {
                return BleDevice(source)
            }

            override fun newArray(size: Int): Array<BleDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
