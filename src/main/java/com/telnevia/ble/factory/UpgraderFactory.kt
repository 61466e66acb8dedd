/*
 * Chooses the upgrader for a device and firmware type from the product's upgrade mode number. For
 * Bluetooth upgrades, mode 0 maps to BleOtaUpgrader, mode 3 to FirmwareUpgrader2 and any other
 * mode to FirmwareUpgrader. For Wi-Fi upgrades, mode 4 maps to BoardVersionTask and every other
 * mode to FirmwareUpgradeTask. Both methods are declared nullable, but these bodies always return
 * an instance.
 */
package com.telnevia.ble.factory

import app.upgrade.BaseUpgrader2
import app.upgrade.BleOtaUpgrader
import app.upgrade.BoardVersionTask
import app.upgrade.FirmwareUpgradeTask
import app.upgrade.FirmwareUpgrader
import app.upgrade.FirmwareUpgrader2

import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.upgrade.BleUpgrader
import com.telnevia.ble.upgrade.WifiUpgrader

class UpgraderFactory {

    fun obtainBleUpgrader(device: BleDevice, firmware: Firmware): BleUpgrader? {
        // 按产品对该固件类型的升级模式选择升级器
        val upgrader: BaseUpgrader2 = when (device.product.getUpgradeMode(firmware.type)) {
            0 -> {
                BleOtaUpgrader(device, firmware)
            }

            3 -> {
                when (firmware.type) {
                    // Keyboard firmware is rewrapped in a new Firmware with the same path. On a
                    // REMOTE model its type becomes Firmware.Type.REMOTE; otherwise the original
                    // type is kept.
                    Firmware.Type.KEYBOARD -> {
                        FirmwareUpgrader2(
                            device,
                            Firmware(
                                if (device.product.model == FYProduct.Model.REMOTE) Firmware.Type.REMOTE else firmware.type,
                                firmware.path
                            )
                        )
                    }

                    else -> {
                        FirmwareUpgrader2(device, firmware)
                    }

                }
            }

            else -> {
                FirmwareUpgrader(device, firmware)
            }

        }
        return upgrader
    }

    fun obtainWifiUpgrader(
        device: BleDevice,
        firmwareType: Firmware.Type,
        downloadUrl: String
    ): WifiUpgrader? {
        return when (device.product.getUpgradeMode(firmwareType)) {
            4 -> {
                BoardVersionTask(device, firmwareType, downloadUrl)
            }

            else -> {
                FirmwareUpgradeTask(device, firmwareType, downloadUrl)
            }

        }
    }
}
