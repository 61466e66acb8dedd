/*
 * Per-axis dead and speed values; roll ones default to zero, and @JvmOverloads exposes shorter
 * constructors to Java.
 */
package com.telnevia.ble.data

data class FollowSetting @JvmOverloads constructor(
    var courseDead: Int, var courseSpeed: Int,
    var pitchDead: Int, var pitchSpeed: Int,
    var rollDead: Int = 0, var rollSpeed: Int = 0
) : Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): FollowSetting {
        return super.clone() as FollowSetting
    }
}
