/*
 * Shows one row per Firmware.Type in the shared arrow item layout. Each row's holder restyles that
 * layout once when its view is created. On every bind it sets a title from the type and looks the
 * type up in Gimbal.instance.firmwareVersions to choose between the local version text and the new
 * badge.
 */
package com.telnevia.gimbal.ui.activity

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.telnevia.ble.entity.Firmware
import com.telnevia.gimbal.Gimbal
import com.telnevia.gimbal.R
import com.snail.commons.utils.UiUtils
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder
import com.snail.widget.listview.InflatedViewHolder
import com.snail.widget.textview.RoundTextView

/**
 * The activity is used only to resolve row title strings; context goes to the base adapter.
 */
class FirmwareEntryAdapter(private val activity: FirmwareUpdateEntranceActivity, context: Context): BaseListAdapter<Firmware.Type>(context){

    override fun createViewHolder(position: Int): BaseViewHolder<Firmware.Type> {
        return object :InflatedViewHolder<Firmware.Type>(context, R.layout.item_with_arrow){

            private val tvContent=getView(R.id.tvContent) as TextView
            private val tvValue=getView(R.id.tvValue) as TextView
            private val newView=getView(R.id.newView) as RoundTextView

            /**
             * Restyles the shared layout for this list: indents the title by 30dp, turns its text
             * white, hides the icon and both dividers, and pads and dims the arrow, then returns
             * the base class's view.
             */
            override fun createView(): View {
                val layoutParams=tvContent.layoutParams as RelativeLayout.LayoutParams
                layoutParams.leftMargin=UiUtils.dp2px(30f)
                tvContent.layoutParams=layoutParams
                tvContent.setTextColor(0xFFFFFFFF.toInt())
                getView<View>(R.id.ivIcon).visibility= View.GONE
                getView<View>(R.id.topDivider).visibility=View.GONE
                getView<View>(R.id.bottomDivider).visibility=View.GONE
                (getView(R.id.ivArrow) as ImageView).apply {
                    setPadding(UiUtils.dp2px(9f),UiUtils.dp2px(10f),
                        UiUtils.dp2px(9f),UiUtils.dp2px(8f))
                    alpha=0.7f
                }
                return super.createView()
            }

            override fun onBind(item: Firmware.Type, position: Int) {
                // USB_HUB uses a fixed label rather than a string resource, and any type not named
                // here falls back to the keyboard label.
                tvContent.text=when(item){
                    Firmware.Type.GIMBAL->activity.getString(R.string.gimbal_upgrade)
                    Firmware.Type.BLUETOOTH->activity.getString(R.string.bluetooth_baord_upgrade)
                    Firmware.Type.ICONS->activity.getString(R.string.gallery_upgrade)
                    Firmware.Type.USB_HUB->"USB HUB"
                    else->activity.getString(R.string.keyboard_upgrade)
                }
                val firmwareVersion=Gimbal.instance.firmwareVersions.get(item)
                // With a version entry, the version text and the badge are never both visible. For
                // example, local 1.2 with latest() true shows "V 1.2" and hides the badge, while
                // false shows only the badge.
                if(firmwareVersion!=null){
                    tvValue.text="V ${firmwareVersion.local}"
                    if(firmwareVersion.latest()){
                        tvValue.visibility=View.VISIBLE
                        newView.visibility=View.INVISIBLE
                    }else{
                        tvValue.visibility=View.INVISIBLE
                        newView.visibility=View.VISIBLE
                        newView.updateBackground()
                    }
                }else{
                    // Without a version entry both views are hidden, so the row shows only its
                    // title.
                    tvValue.visibility=View.INVISIBLE
                    newView.visibility=View.INVISIBLE
                }
            }
        }
    }

}
