/*
 * Holds the per-request options a requester reads back when sending: the tag, the resend flag, the
 * priority and the no-response send count. The ParamsRequesterBuilder setters write these fields,
 * and requesters such as BatchParamsRequester read them through the getters.
 */
package app.ble.request

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.ParamsRequesterBuilder

abstract class BaseParamsRequesterBuilder(private val device: BleDevice?) : ParamsRequesterBuilder {

    fun getDevice(): BleDevice? {
        return device
    }

    private var tag: String? = null
    private var resend = true
    /**
     * Defaults to -1 until setPriority is called, and requesters receive that value unchanged.
     */
    private var priority: Int = -1
    /**
     * Copied from the shared BleManager configuration when the builder is created, so later
     * configuration changes do not reach this builder.
     */
    private var noResponseCmdSendTimes = BleManager.instance.configuration.defaultNoResponseCmdSendTimes

    fun isResend(): Boolean {
        return resend
    }

    fun setResend(resend: Boolean) {
        this.resend = resend
    }

    fun getNoResponseCmdSendTimes(): Int {
        return noResponseCmdSendTimes
    }

    fun getTag(): String? {
        return tag
    }

    fun getPriority(): Int {
        return priority
    }

    override fun setTag(tag: String) {
        this.tag = tag
    }

    /**
     * Writes the same flag as setResend, so whichever of the two is called last decides the value.
     */
    override fun setResendWhenTimeout(resend: Boolean) {
        this.resend = resend
    }

    override fun setNoResponseCmdSendTimes(n: Int) {
        this.noResponseCmdSendTimes = n
    }

    override fun setPriority(priority: Int) {
        this.priority = priority
    }

}
