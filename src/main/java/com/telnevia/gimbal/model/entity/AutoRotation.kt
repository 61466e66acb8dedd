/*
 * Mutable data holder of four integers; all but course default to zero.
 */
package com.telnevia.gimbal.model.entity

data class AutoRotation @JvmOverloads constructor(var course: Int,
                        var pitch: Int = 0,
                        var photoInterval: Int = 0,
                        var photoExp: Int = 0)
