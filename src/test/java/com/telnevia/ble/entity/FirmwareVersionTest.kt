/*
 * Checks that firmware versions compare numerically segment by segment, that an extra segment
 * makes a version larger, and that a leading v or V does not change the result.
 */
package com.telnevia.ble.entity

import org.junit.Assert.assertTrue
import org.junit.Test

class FirmwareVersionTest {
    private fun ver(v: Any) = FirmwareVersion(Firmware.Type.GIMBAL, v)

    @Test
    fun comparesSegmentBySegment() {
        assertTrue(ver("1.2.10") > ver("1.2.9"))
        assertTrue(ver("1.2.3") < ver("1.2.3.4"))
        assertTrue(ver("V1.2.4 beta") > ver("1.2.3.5"))
        assertTrue(ver("1.2.3").compareTo(ver("v1.2.3")) == 0)
    }
}
