/*
 * Turns a settings read or write for one BLE device into a batch of requests on that device's
 * communicator, then reports the outcome through the caller's callback. Subclasses supply the
 * requests and read values back from the device cache. Replies only signal success or failure; the
 * data handed out comes from getCachedParams. Each get or set stores its callback in a field, so
 * only the most recent callback of each kind is answered.
 */
package app.ble.firmware

import android.os.Handler
import android.os.Looper
import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.OnSetCallback
import com.telnevia.ble.extensions.request.SettingRequester
import com.telnevia.ble.request.Communicator
import com.telnevia.ble.request.GeneralParamsRequesterBuilder

abstract class BaseParamsRequester<GP, P>(val device: BleDevice) : SettingRequester<GP, P> {

    /**
     * Obtained once when the requester is built, so every request from this instance goes to the
     * same device.
     */
    private val communicator: Communicator = BleManager.instance.getCommunicator(device)

    /**
     * Bound to the main looper; SetRequestCallback posts its delayed success through it.
     */
    internal val handler = Handler(Looper.getMainLooper())

    private var callback: OnGetCallback<GP>? = null
    private var setCallback: OnSetCallback? = null

    abstract fun addGetRequests(builder: GeneralParamsRequesterBuilder)

    abstract fun addSetRequests(builder: GeneralParamsRequesterBuilder, params: P)

    abstract fun hasCachedParams(): Boolean

    abstract fun getCachedParams(): GP

    /**
     * 在发送获取参数的请求之后调用
     */
    open fun afterGetRequest() {

    }

    open fun afterSetRequest() {

    }

    /**
     * A reply that succeeds but leaves the cache incomplete is still reported as a failure, and
     * the responses themselves are never read.
     */
    internal fun onGetResult(success: Boolean, responses: List<ResponseEvent>?) {
        if (success && hasCachedParams()) {
            callback?.onDataGet(getCachedParams())
        } else {
            callback?.onFail("普通失败")
        }
    }

    fun onSetResult(success: Boolean, responses: MutableList<ResponseEvent>?) {
        if (success) {
            setCallback?.onSuccess()
        } else {
            setCallback?.onFail("普通失败")
        }
    }

    override fun getParams(forceRefresh: Boolean, callback: OnGetCallback<GP>?) {
        this.callback = callback;
        if (forceRefresh || !hasCachedParams()) {
            // 如果没有缓存，或者强制刷新，那么先发送获取参数的请求
            val builder = communicator.obtainGeneralRequestBuilder()
            addGetRequests(builder)
            builder.setCallback(GetRequestCallback(this))
            builder.buildAndExecGet()
            // Runs right after the batch is sent, before any reply arrives, and only on this
            // branch.
            afterGetRequest()
        } else {
            callback?.onDataGet(getCachedParams())
            // 如果有缓存，就把缓存的值回调出去
            // 回调之后再次发送获取参数的请求，更新缓存
            val builder = communicator.obtainGeneralRequestBuilder()
            addGetRequests(builder)
            // No builder callback is set here, so this refresh never reaches onGetResult and the
            // caller hears only the cached value.
            builder.buildAndExecGet()
        }
    }

    override fun setParams(params: P, callback: OnSetCallback?) {
        this.setCallback = callback
        val builder = communicator.obtainGeneralRequestBuilder()
        addSetRequests(builder, params)
        builder.setCallback(SetRequestCallback(this))
        builder.buildAndExecSet()
        afterSetRequest()
    }
}
