/*
 * Upgrader tied to ProgressUpgradeCallback, adding settable block size, package size and write
 * delay, plus read-only default block size and retransmission count.
 */
package com.telnevia.ble.upgrade

import com.telnevia.ble.callback.ProgressUpgradeCallback

interface BleUpgrader: Upgrader<ProgressUpgradeCallback> {

    fun getDefaultBlockSize(): Int

    fun getRetransmissionCount(): Int

    fun setBlockSize(blockSize: Int)

    fun getBlockSize(): Int

    fun getPackageSize(): Int

    fun setPackageSize(packageSize: Int)

    fun setWriteDelayMillis(delayMillis: Int)

    fun getWriteDelayMillis(): Int

}
