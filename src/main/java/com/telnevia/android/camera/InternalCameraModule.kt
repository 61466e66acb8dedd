/*
 * Holds one process-wide EventBus, built separately from EventBus's default instance, inside a
 * singleton that the nested Holder object creates.
 */
package com.telnevia.android.camera

import kotlin.jvm.JvmField

import org.greenrobot.eventbus.EventBus

class InternalCameraModule private constructor() {

    private object Holder {
        val module = InternalCameraModule()
    }

    companion object {
        /**
         * Exposed as a static field so Java code can read it without going through the companion
         * object.
         */
        @JvmField
        val instance: InternalCameraModule = Holder.module
    }

    val eventBus: EventBus = EventBus.builder().build()
}
