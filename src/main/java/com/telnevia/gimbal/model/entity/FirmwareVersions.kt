/*
 * Keeps one local and remote version pair per firmware type, keyed by the type's integer value,
 * and reports whether any type has a newer remote.
 */
package com.telnevia.gimbal.model.entity

import android.util.SparseArray
import com.telnevia.ble.entity.Firmware
import com.snail.commons.utils.VersionUtils

class FirmwareVersions {

    class Version(val local: String, val remote: String) {
        /**
         * An empty remote counts as current; otherwise current when local compares equal to or
         * newer than remote.
         */
        fun latest(): Boolean {
            //没有拉取到升级版本
            return (remote.isEmpty() || VersionUtils.compareVersion(local, remote) >= 0)
        }
    }

    private val versions = SparseArray<Version>()

    fun clear() {
        versions.clear()
    }

    fun set(type: Firmware.Type, local: String, remote: String) {
        // Replaces any earlier pair stored for the same type.
        versions.put(type.value, Version(local, remote))
    }

    fun get(type: Firmware.Type): Version? = versions.get(type.value)

    /**
     * Stops at the first pair that is not current; an empty collection gives false.
     */
    fun hasNew(): Boolean {
        for (i in 0 until versions.size()) {
            val v = versions.valueAt(i)
            if (!v.latest()) {
                return true
            }
        }
        return false
    }
}
