/*
 * Routes a single system-parameter request from a SysParamsBuilder to one of three axis-specific
 * read or write methods that subclasses implement. execGet and execSet both read the builder's
 * request and act only when its set flag matches the method. They choose the axis by reqRespId and
 * pass along the builder's tag, resend flag and priority.
 */
package app.ble.request

import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.SysParamsRequesterBuilder

abstract class BaseSysParamsRequester(device: BleDevice?, builder: SysParamsRequesterBuilder) :
    BaseParamsRequester(device, builder) {

    /**
     * The defaults resend = true and priority = 0 apply only to direct calls; execGet and execSet
     * always pass the builder's values, and the builder's priority defaults to -1.
     */
    abstract fun writeCourseSystemParams(
        resendTag: String?,
        paramId: Int,
        value: Int,
        resend: Boolean = true,
        priority: Int = 0
    )

    abstract fun readCourseSystemParams(resendTag: String?, paramId: Int, resend: Boolean = true, priority: Int = 0)

    abstract fun writePitchSystemParams(
        resendTag: String?,
        paramId: Int,
        value: Int,
        resend: Boolean = true,
        priority: Int = 0
    )

    abstract fun readPitchSystemParams(resendTag: String?, paramId: Int, resend: Boolean = true, priority: Int = 0)

    abstract fun writeRollSystemParams(
        resendTag: String?,
        paramId: Int,
        value: Int,
        resend: Boolean = true,
        priority: Int = 0
    )

    abstract fun readRollSystemParams(resendTag: String?, paramId: Int, resend: Boolean = true, priority: Int = 0)

    /**
     * Does nothing unless builder is a SysParamsBuilder holding a non-null get request; for
     * example, reqRespId 78 with paramId 5 calls readRollSystemParams with paramId 5, and any id
     * other than 77, 78 or 79 is ignored.
     */
    override fun execGet() {
        (builder as? SysParamsBuilder)?.let {
            it.sysParamsRequest?.let { r ->
                if (!r.isSet()) {
                    when (r.reqRespId) {
                        77 -> readCourseSystemParams(it.getTag(), r.paramId, it.isResend(), it.getPriority())
                        78 -> readRollSystemParams(it.getTag(), r.paramId, it.isResend(), it.getPriority())
                        79 -> readPitchSystemParams(it.getTag(), r.paramId, it.isResend(), it.getPriority())
                        else -> {

                        }
                    }
                }
            }
        }
    }

    override fun execSet() {
        (builder as? SysParamsBuilder)?.let {
            it.sysParamsRequest?.let { r ->
                if (r.isSet()) {
                    // The value must be an Int; any other type makes the cast throw before a write
                    // is issued.
                    val value = r.value as Int
                    when (r.reqRespId) {
                        77 -> writeCourseSystemParams(it.getTag(), r.paramId, value, it.isResend(), it.getPriority())
                        78 -> writeRollSystemParams(it.getTag(), r.paramId, value, it.isResend(), it.getPriority())
                        79 -> writePitchSystemParams(it.getTag(), r.paramId, value, it.isResend(), it.getPriority())
                    }
                }
            }
        }
    }

}
