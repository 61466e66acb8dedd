/*
 * Shows a list of camera models and, when one is tapped, asks the view to show the Wi-Fi list for
 * that model's camera id. It reuses the Wi-Fi list layout, swapping in its own title and turning
 * off pull-to-refresh. The list stays empty until setData is called.
 */
package com.telnevia.gimbal.ui.pager

import android.content.Context
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.telnevia.ble.entity.CameraInfo
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.ConfigureNetworkContract
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder
import com.snail.widget.listview.InflatedViewHolder

class SelectCameraModelPager(context: Context, view: ConfigureNetworkContract.View, presenter: ConfigureNetworkContract.Presenter) :
    BaseConfigNetworkPager(context, R.layout.pager_wifi_list, view, presenter) {

    init {
        val tvTitle = contentView.findViewById<TextView>(R.id.tvTitle)
        // The shared layout has a pull-to-refresh wrapper, but this pager has nothing to refresh,
        // so it is turned off.
        contentView.findViewById<View>(R.id.refreshLayout).isEnabled = false
        tvTitle.setText(R.string.please_choose_your_camera_model)
    }

    fun setData(list: MutableList<CameraInfo>) {
        val lv = contentView.findViewById<ListView>(R.id.lv)
        contentView.findViewById<View>(R.id.refreshLayout).isEnabled = false
        // Each call installs a new adapter over the given list, held by reference. The click
        // positions below index that same list.
        lv.adapter = object : BaseListAdapter<CameraInfo>(contentView.context, list) {
            override fun createViewHolder(position: Int): BaseViewHolder<CameraInfo> {
                return object : InflatedViewHolder<CameraInfo>(context, R.layout.item_config_net) {
                    override fun onBind(item: CameraInfo, position: Int) {
                        getView<TextView>(R.id.tvName).text = item.name
                    }
                }
            }
        }
        lv.setOnItemClickListener { _, _, position, _ ->
            view.showWifiList(list[position].cameraId)
        }
    }
}
