/*
 * Carries an action name and an optional payload, which defaults to null.
 */
package com.telnevia.android.camera.entity

data class EventData @JvmOverloads constructor(
    val action: String,
    var value: Any? = null
)
