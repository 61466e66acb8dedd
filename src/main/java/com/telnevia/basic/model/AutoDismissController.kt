package com.telnevia.basic.model

/**
 * Closes a dialog by itself on some outside event while enabled; AutoDismissDialog enables it
 * while the dialog shows.
 */
abstract class AutoDismissController {
    /**
     * The controller acts only between enable() and disable().
     */
    abstract fun enable()

    abstract fun disable()
}
