/*
 * Starts a firmware upgrade on the worker. It checks the file and the upgrader, then resets and
 * prepares it with 16-byte blocks. It reads the whole file into 1024-byte pages, grouped per board
 * in mcuPages. Gimbal firmware first reads a header with the page counts of boards A, B and C, and
 * that header decides the grouping. If not connected, it connects and stops here. A connected
 * gimbal learns hasTarget, from the cache or by a query, and then reboots. Other firmware sends
 * its size.
 */
package app.upgrade

import android.util.Log
import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.upgrade.Upgrader
import app.ble.core.ProtocolUtils
import com.snail.easyble.core.Ble
import java.io.File
import java.io.FileInputStream

internal class UpgradeStartTask(@JvmField val upgrader: FirmwareUpgrader) : Runnable {

    override fun run() {
        try {
            val file = File(upgrader.firmware.path)
            if (!file.exists()) {
                upgrader.failUpgrade(Upgrader.FAIL_TYPE_FIRMWARE_INVALID, "固件文件不存在")
                return
            }

            if (upgrader.isReleased()) {
                upgrader.failUpgrade(Upgrader.FAIL_TYPE_UPGRADER_HAS_BEEN_RELEASED, "upgrader已释放，请重新实例化")
                return
            }

            // Only states 0, 2 and 3 may start. In any other state the task returns without a
            // failure.
            if (0 != upgrader.state
                && 3 != upgrader.state
                && 2 != upgrader.state
            ) {
                return
            }
            upgrader.resetState()
            upgrader.prepare()
            upgrader.setBlockSize(16)
            // skipUnneeded is true only for gimbal firmware, and only then is the page-count
            // header read.
            upgrader.skipUnneeded = upgrader.firmware.type == Firmware.Type.GIMBAL

            val `in` = FileInputStream(file)
            // 获取每个板固件分页数量
            var pageIndex = 0 // 第PN页，从0开始
            var maxA = 0 // 分页数量
            var maxB = 0 // 分页数量
            var maxC = 0 // 分页数量
            if (upgrader.skipUnneeded) {
                // The header fills deviceId. Bytes 2-3, 4-5 and 6-7 give the page counts of boards
                // A, B and C.
                `in`.read(upgrader.deviceId)
                maxA = ProtocolUtils.bytesToInt(false, upgrader.deviceId[2], upgrader.deviceId[3])
                maxB = ProtocolUtils.bytesToInt(false, upgrader.deviceId[4], upgrader.deviceId[5])
                maxC = ProtocolUtils.bytesToInt(false, upgrader.deviceId[6], upgrader.deviceId[7])
            }
            var currents: MutableList<ByteArray>? = null
            var length = 0x400
            var current: ByteArray = ByteArray(length)
            var len: Int = `in`.read(current)
            while (len != -1) {
                // A new group starts at pages 0, maxA and maxA+maxB. With maxA 3 and maxB 2, pages
                // 0-2 go to A, 3-4 to B and 5 onward to C. Without the header all counts are 0, so
                // every page lands in one group.
                if (pageIndex == 0 || pageIndex == maxA || pageIndex == maxA + maxB) {
                    currents = ArrayList()
                    upgrader.mcuPages.add(currents!!)
                }
                // A short read is padded with 0xFF up to 1024 bytes.
                if (len < current.size) {
                    for (i in len until length) {
                        current[i] = 0xFF.toByte()
                    }
                }
                currents?.add(current)
                pageIndex++
                current = ByteArray(length)
                len = `in`.read(current)
            }
            `in`.close()

            // 判断连接状态，未连接或断开时都要先链接
            val c = Ble.getInstance().getConnection(upgrader.device)
            // A missing connection or any connctionState other than 5 triggers a connect before
            // anything is sent.
            val needReconnect = c == null || c.connctionState != 5
            if (upgrader.skipUnneeded) {
                upgrader.log(
                    Log.DEBUG, "需要升级的板：" +
                            (if (upgrader.firmware.isNeedUpgrade(0)) "[A:" + maxA + "页] " else "") +
                            (if (upgrader.firmware.isNeedUpgrade(1)) "[B:" + maxB + "页] " else "") +
                            if (upgrader.firmware.isNeedUpgrade(2)) "[C:" + maxC + "页]" else ""
                )
                if (needReconnect) {
                    // The connect callback takes over from here, so this task ends without
                    // sending.
                    BleManager.instance.connect(upgrader.device, upgrader.connectCallback())
                    return
                }
                val cache = BleManager.instance.getRealCache(upgrader.device)
                val targetVersion = 4
                if (cache.upgradeWays == null) {
                    // State 14 is what SwitchQueryResponseTask requires before it sets hasTarget
                    // and sends the reboot.
                    upgrader.state = 14
                    // 正在查询"是否需要带目标及重发"
                    upgrader.mainHandler.post(
                        PrepareNotifier(
                            this
                        )
                    )
                    upgrader.log(Log.DEBUG, "查询切板是否需要带目标及重发")
                    upgrader.requestDeviceInfo()
                } else {
                    val upgradeWays = cache.upgradeWays
                    // With cached ways, hasTarget is taken directly with the same version 4 the
                    // query reply uses, and the reboot follows at once.
                    upgrader.hasTarget = upgradeWays!!.isSupportSendingAndUpgradingSwitchMcuWithTarget(
                        targetVersion
                    )

                    upgrader.log(
                        Log.DEBUG,
                        "查询到切板是否需要带目标及重发：" + if (upgrader.hasTarget) "需要" else "不需要"
                    )
                    upgrader.sendReboot()
                }
            } else {
                if (needReconnect) {
                    BleManager.instance.connect(upgrader.device, upgrader.connectCallback())
                    return
                }
                upgrader.sendFirmwareSize()
            }
        } catch (e: Exception) {
            // Read or parse errors fail the upgrade as invalid firmware, using the exception
            // message if present.
            upgrader.failUpgrade(
                Upgrader.FAIL_TYPE_FIRMWARE_INVALID,
                if (e.message == null) "无效的固件" else e.message!!
            )
        }

    }


}
