/*
 * Immutable course and pitch values, also copyable through a shallow clone().
 */
package com.telnevia.ble.data

data class DelayPhotography(val courseValue: Int, val pitchValue: Int) : Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): DelayPhotography {
        return super.clone() as DelayPhotography
    }
}
