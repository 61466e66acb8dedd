/*
 * Carries a request's tag, connection, ids, priority and resend-on-timeout flag, plus a mutable
 * extras map.
 */
package app.ble.request

import com.snail.easyble.core.Connection

data class TaskGeneralParams @JvmOverloads constructor(val tag: String?, val connection: Connection, val reqRespId: Int, var subId: Int = 0, val priority: Int = 0, var isResendWhenTimeout: Boolean = true) {
    val extras: HashMap<String, Any> = HashMap()
}
