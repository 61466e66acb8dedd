// Stand-in for the easyble library's BleLogger (not served by any registry): logs to android.util.Log
// while enabled, through an optional filter.
package com.snail.easyble.util

import android.util.Log

class BleLogger {
    interface Filter {
        fun accept(tag: String, type: Int, priority: Int, msg: String): Boolean
    }

    private var isEnabled = false
    var filter: Filter? = null

    fun setLogEnabled(isEnabled: Boolean) {
        this.isEnabled = isEnabled
    }

    fun handleLog(priority: Int, msg: String, type: Int, tag: String) {
        if (isEnabled && filter?.accept(tag, type, priority, msg) != false) {
            Log.println(priority, tag, msg)
        }
    }
}
