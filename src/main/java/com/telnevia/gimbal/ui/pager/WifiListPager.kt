/*
 * Asks the gimbal over BLE for the Wi-Fi SSIDs that a given camera id can see, and lists them.
 * Tapping one passes its raw bytes and the camera id to view.showConnectWifi. getList clears the
 * list, shows loading, starts an 8000 ms timeout and sends request 19. Replies reach the observer
 * only between onShow and onDismiss. Loading ends 8000 ms after the request if no SSID arrives, or
 * 2000 ms after the first SSID. Reply 36 ends it at once with a toast.
 */
package com.telnevia.gimbal.ui.pager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ListView
import android.widget.TextView

import com.telnevia.ble.BleManager
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GetRequest
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.ConfigureNetworkContract
import com.snail.commons.utils.ToastUtils
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import com.snail.easyble.core.Ble
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder
import com.snail.widget.listview.InflatedViewHolder
import com.snail.widget.listview.PullRefreshLayout

class WifiListPager(context: Context, view: ConfigureNetworkContract.View, presenter: ConfigureNetworkContract.Presenter) : BaseConfigNetworkPager(context, R.layout.pager_wifi_list,view,presenter) {
    /**
     * Set by each getList call so that pull-to-refresh and item clicks reuse the same camera. It
     * is 0 until the first call.
     */
    private var cameraId: Int = 0
    /**
     * Raw bytes are kept rather than strings, so duplicates are compared byte by byte and the
     * exact bytes reach showConnectWifi.
     */
    private val ssids = ArrayList<ByteArray>()
    private val handler = Handler(Looper.getMainLooper())
    private val eventObserver = MyEventObserver()
    private val listAdapter = WifiListAdapter(context, ssids)

    init {
        val tvTitle = contentView.findViewById<TextView>(R.id.tvTitle)
        tvTitle.setText(R.string.please_select_the_wifi_to_connect)
        val lv = contentView.findViewById<ListView>(R.id.lv)
        val layout = contentView.findViewById<PullRefreshLayout>(R.id.refreshLayout)
        lv.adapter = listAdapter
        lv.setOnItemClickListener { _, _, position, _ ->
            view.showConnectWifi(ssids[position], cameraId)
        }
        layout.setOnRefreshListener {
            getList(cameraId)
            // The refresh spinner is hidden after 500 ms whether or not replies have come in. The
            // separate loading indicator is ended by queryWifiListOverRunnable.
            layout.postDelayed({ layout.isRefreshing = false }, 500)
        }
    }

    fun getList(cameraId: Int) {
        this.cameraId = cameraId
        val device = presenter.device
        // With no device, nothing is sent or cleared, but cameraId has still been updated above.
        if (device != null) {
            view.showLoading()
            ssids.clear()
            listAdapter.notifyDataSetChanged()
            // This is the fallback end of the query if no SSID reply arrives at all.
            handler.postDelayed(queryWifiListOverRunnable, 8000)
            val builder = BleManager.instance.getCommunicator(device).obtainGeneralRequestBuilder()
            builder.addRequest(GetRequest(19, cameraId))
            builder.buildAndExecGet()
        }
    }

    override fun onShow() {
        // Replies are only received while this pager is shown.
        Ble.getInstance().registerObserver(eventObserver)
    }

    override fun onDismiss() {
        Ble.getInstance().unregisterObserver(eventObserver)
        // Cancels a pending hideLoading so it cannot fire after the pager is gone.
        handler.removeCallbacks(queryWifiListOverRunnable)
    }

    // Ends the wifi list query by hiding the loading indicator
    private val queryWifiListOverRunnable = Runnable { view.hideLoading() }

    private inner class MyEventObserver : SimpleBleEventObserver() {
        @InvokeThread(RunOn.MAIN)
        override fun onResponseEvent(event: ResponseEvent) {
            event.let {
                // Only successful replies whose respType is not 1 are handled. Everything else is
                // ignored.
                if (it.result && it.respType != 1) {
                    when (it.reqRespId) {
                        19 -> {
                            // Once the first SSID arrives, finish the query shortly after the last one
                            if (ssids.isEmpty()) {
                                // The timer is only re-armed when the list is empty, that is, on
                                // the first SSID. For example, if the first SSID arrives at 1 s,
                                // loading ends at 3 s, even if more SSIDs keep arriving after
                                // that.
                                handler.removeCallbacks(queryWifiListOverRunnable)
                                handler.postDelayed(queryWifiListOverRunnable, 2000)
                            }
                            // Assumes reply 19 carries a ByteArray; any other type throws here.
                            val bs = it.data as ByteArray
                            var hasNew = true
                            // A linear scan with contentEquals is used because array equality
                            // compares identity, not contents.
                            for (item in ssids) {
                                if (bs.contentEquals(item)) {
                                    hasNew = false
                                    break
                                }
                            }
                            if (hasNew) {
                                ssids.add(bs)
                                listAdapter.notifyDataSetChanged()
                            }
                        }
                        // Reply 36 cancels the timer, shows the gimbal_wifi_unopen toast and ends
                        // loading immediately.
                        36 -> {
                            handler.removeCallbacks(queryWifiListOverRunnable)
                            ToastUtils.showShort(R.string.gimbal_wifi_unopen)
                            view.hideLoading()
                        }
                    }
                }
            }
        }
    }


    private inner class WifiListAdapter(context: Context, data: MutableList<ByteArray>) : BaseListAdapter<ByteArray>(context, data) {
        override fun createViewHolder(position: Int): BaseViewHolder<ByteArray> {
            return object : InflatedViewHolder<ByteArray>(context, R.layout.item_config_net) {
                private val tvName = getView<TextView>(R.id.tvName)
                override fun onBind(item: ByteArray, position: Int) {
                    // ISO-8859-1 maps every byte to one char, so decoding never fails. Multi-byte
                    // UTF-8 names, however, show up as several odd characters.
                    tvName.text = String(item, Charsets.ISO_8859_1)
                }
            }

        }


    }
}
