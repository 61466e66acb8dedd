/*
 * Adds to the gimbal presenter properties a persisted auto-connect preference stored in MMKV and a
 * page-stopped flag that implementers must supply.
 */
package com.telnevia.gimbal.presenter

import com.telnevia.basic.util.InternalFuncUtils
import com.telnevia.basic.util.getMMKV
import com.telnevia.basic.util.isMMKVInited
import com.snail.commons.AppHolder
import com.snail.commons.utils.isRunInDebug

interface IScanPresenter : IGimbalPresenter {
    /**
     * Returns true while MMKV is uninitialised. Once it is initialised, the stored value defaults
     * to false in debug builds or with internal functions on, and true otherwise. The setter
     * writes directly, so it needs MMKV ready.
     */
    var isAutoConnect: Boolean
        get() = if (!isMMKVInited()) true else getMMKV().decodeBool(
            "gimbal_auto_connect_gimbal",
            !(AppHolder.getContext().isRunInDebug() || InternalFuncUtils.isInternalFuncEnabled())
        )
        set(auto) {
            getMMKV().encode("gimbal_auto_connect_gimbal", auto)
        }

    val isPageStopped: Boolean
}
