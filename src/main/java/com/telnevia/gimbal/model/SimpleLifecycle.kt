package com.telnevia.gimbal.model

/**
 * Minimal create/destroy hooks for objects tied to a lifecycle owner.
 */
interface SimpleLifecycle {
    fun onCreate()
    fun onDestroy()
}
