/*
 * Callback-based access to saved Wifi credentials.
 */
package com.telnevia.data.local.source

import com.telnevia.data.DataSource
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.callback.OperateCallback
import com.telnevia.data.local.entity.Wifi

interface WifiDataSource : DataSource {
    fun load(ssid: String, callback: LoadCallback<Wifi>)

    /**
     * With no callback the insert still runs and its outcome is ignored.
     */
    fun insert(wifi: Wifi, callback: OperateCallback? = null)
}
