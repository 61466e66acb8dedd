/*
 * Extends the library's BleConfig with tuning values for request timeouts, resends, post-set
 * queries and joystick auto-ending, and satisfies SearchableController by handing each
 * search-filter call to an optional delegate. Construction installs an FyDeviceCreator. Until
 * searchableController is assigned, every filter call returns without effect.
 */
package com.telnevia.ble

import app.ble.core.FyDeviceCreator
import com.telnevia.ble.config.SearchableController
import com.telnevia.ble.entity.FYProduct
import com.snail.easyble.core.BleConfig

class Configuration : BleConfig(), SearchableController {

    /**
     * Internal, so only code in the same module can attach the delegate; while it is null, the
     * four filter overrides silently drop their calls.
     */
    internal var searchableController : SearchableController? = null

    //配置连接的请求超时时长 -1表示走全局的配置 设置不为-1将优先使用这里的配置
    var requestTimeoutMillis : Int = -1
    //无回复指令的默认发送次数
    var defaultNoResponseCmdSendTimes : Int = 4
    //设置完值后，间隔一定时间，如果数据没监听到推送,自动去主动请求一次
    var queryDelayMillisAfterSet : Int = 200
    //请求超时后的重发间隔时间
    var resendIntervalWhenTimeout : Int = 300

    //遥杆控制 是否控制一定时间没操作，自动发送0的状态
    var isJoystickControlAutoEndingEnabled : Boolean = true
        get() {
            return field
        }

    //遥杆自动发送结束状态的时间
    var joystickControllSendingDuration : Long = 1850
        get() {
            return field
        }

    //数据是解析为字节还是位
    var isParseByBytes : Boolean = true
        get() {
            return field
        }

    init {
        // Runs on every construction, so each Configuration starts with this creator without the
        // caller setting one.
        setDeviceCreator(FyDeviceCreator())
    }

    //----------------------------------------搜索过滤部分-----------------------------------------------
    override fun setAllSearchalbe() {
        searchableController?.setAllSearchalbe()
    }

    override fun setAllSearchalbeWithout(vararg models: FYProduct.Model) {
        // The spread operator passes the received vararg array on as separate arguments rather
        // than as one array value.
        searchableController?.setAllSearchalbeWithout(*models)
    }

    override fun setSearchalbe(model: FYProduct.Model, searchable: Boolean) {
        searchableController?.setSearchalbe(model, searchable)
    }

    override fun setSearchalbeOnly(model: FYProduct.Model) {
        searchableController?.setSearchalbeOnly(model)
    }

}
