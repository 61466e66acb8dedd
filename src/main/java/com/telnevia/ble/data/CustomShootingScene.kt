/*
 * Mutable speed and dead-area pair that clone() copies.
 */
package com.telnevia.ble.data

data class CustomShootingScene(
    var speed: Int,
    var deadArea: Int
) : Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): CustomShootingScene {
        // Shallow copy is enough because both fields are primitive Ints.
        return super.clone() as CustomShootingScene
    }
}
