package com.snail.network

/**
 * Stand-in for the snail network library's task base (not served by the registry): the url of a
 * download or upload and the state it has reached.
 */
abstract class TaskInfo(val url: String) {
    var state = State.IDLE
        internal set

    enum class State {
        IDLE, START, COMPLETED, CANCEL, ERROR
    }
}
