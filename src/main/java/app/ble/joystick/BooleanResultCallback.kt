/*
 * Adapts the request builder's callback to a lambda: it passes true on success and false on
 * failure, and ignores the response lists.
 */
package app.ble.joystick

import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GeneralParamsRequesterBuilder

class BooleanResultCallback(private val callback: (Boolean) -> Unit) :
    GeneralParamsRequesterBuilder.Callback {
    override fun onSuccess(list: MutableList<ResponseEvent>) {
        callback.invoke(true)

    }

    override fun onFail(list: MutableList<ResponseEvent>?) {
        callback.invoke(false)
    }
}
