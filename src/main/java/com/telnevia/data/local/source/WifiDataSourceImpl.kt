/*
 * Implements Wifi storage over the Room DAO: each call composes the DAO stream with the shared
 * schedulers, subscribes, and forwards the outcome to the callback, registering the subscription
 * so clear can dispose it before a callback fires.
 */
package com.telnevia.data.local.source

import com.telnevia.data.BaseDataSource
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.callback.OperateCallback
import com.telnevia.data.local.AppDatabase
import com.telnevia.data.local.dao.WifiDao
import com.telnevia.data.local.entity.Wifi

class WifiDataSourceImpl : BaseDataSource(), WifiDataSource {

    private val wifiDao: WifiDao

    init {
        val appDatabase = AppDatabase.getInstance()
        wifiDao = appDatabase.wifiDao()
    }

    override fun load(ssid: String, callback: LoadCallback<Wifi>) {
        addDisposable(
            compose(wifiDao.load(ssid))
                .subscribe({ wifi ->
                    callback.onLoaded(wifi)
                }, {
                    // Any error, including Room's failure for a missing ssid, is reported as no
                    // data; the cause is dropped.
                    callback.onDataNotAvailable()
                })
        )
    }

    override fun insert(wifi: Wifi, callback: OperateCallback?) {
        addDisposable(
            compose(wifiDao.insert(wifi))
                .subscribe({
                    callback?.onSuccess()
                }, { error ->
                    callback?.onError(error)
                })
        )
    }
}
