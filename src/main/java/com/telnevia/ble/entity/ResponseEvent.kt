package com.telnevia.ble.entity

/**
 * 处理各种各样的push命令。
 * @param tag 在外部传入时，传入的是null
 * @param data 根据不同的reqRespId而不同，为null表示失败
 * @param raw 当前返回的数据原始值
 * @param reqRespId 请求的CMD
 * @param subId 子id主要处理两个命令中出现的信息
 * 1.系统的按键功能的0x0833和0x0834回应事件，此时reqRespId应该设置为0x0833
 * 2.云台1的电量和电池电量查询都是0x090e命令，此时reqRespId应该设置为0x090e
 * @param respType 响应类型
 * @param device 当前消息的设备
 * @param result 是否成功
 * @param description push命令失败时，对应失败的描述
 */
class ResponseEvent @JvmOverloads constructor(val device: BleDevice, val tag: String?, val reqRespId: Int, val respType: Int, result: Boolean, data: Any? = null) {

    /**
     * The response type decides how result is initialised: a push is always treated as success.
     */
    companion object {
        /**
         * 命令是主动push给app的，不需要有对应的0x0F或0x1F
         */
        const val RESP_TYPE_PUSH = 0

        /**
         * app设置命令对应的0x0F应答
         */
        const val RESP_TYPE_SET = 1

        /**
         * app查询命令对应的0x1F应答
         */
        const val RESP_TYPE_GET = 2
    }

    /**
     * Without data the event reports failure unless respType is RESP_TYPE_PUSH.
     */
    constructor(
        device: BleDevice,
        reqRespId: Int,
        respType: Int
    ) : this(device, null, reqRespId, respType, false, null)

    /**
     * Data is given but result still starts false; only a push type makes it true.
     */
    constructor(
        device: BleDevice,
        reqRespId: Int,
        respType: Int,
        data: Any
    ) : this(device, null, reqRespId, respType, false, data)

    var raw: ByteArray? = null
        internal set

    /**
     * Returns this so raw and subId can be chained right after construction.
     */
    internal fun setRaw(raw: ByteArray?): ResponseEvent {
        this.raw = raw
        return this
    }

    /**
     * Int.MIN_VALUE marks that no subId was set.
     */
    var subId: Int = Int.MIN_VALUE
        internal set

    internal fun setSubId(id: Int): ResponseEvent {
        this.subId = id
        return this
    }

    var error: Throwable? = null
        internal set

    var description: String = ""
        internal set

    /**
     * Pushes have no 0x0F or 0x1F reply to carry a status, so they count as successful.
     */
    var result = respType == RESP_TYPE_PUSH || result
        internal set

    /**
     * Every Number is narrowed to Int, so a Long or Double payload loses its range or fraction.
     */
    var data = if (data is Number) data.toInt() else data
        internal set

}
