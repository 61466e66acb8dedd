/*
 * Binds advanced-settings rows in two layouts: switch rows (item type 0) and list rows (type 1). A
 * switch row shows a Boolean settingValue and, on toggle, writes the new state to MMKV under a key
 * picked from the row's layout position. Toggling the row at position 0 also posts a
 * professional-mode event on the module's event bus. A list row shows its title and String value,
 * and hides its divider when the item is flagged first.
 */
package com.telnevia.android.camera.adapter

import android.content.Context
import android.widget.CompoundButton
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telnevia.android.camera.InternalCameraModule
import com.telnevia.android.camera.R
import com.telnevia.android.camera.entity.AdvanceSettingsBean
import com.telnevia.android.camera.entity.EventData
import com.telnevia.basic.util.getMMKV

/**
 * 高级设置适配器
 */
class AdvancedSettingsAdapter(
    context: Context,
    data: List<AdvanceSettingsBean>?
) : BaseMultiItemQuickAdapter<AdvanceSettingsBean, BaseViewHolder>(data) {
    /**
     * These type numbers must match the values AdvanceSettingsBean.itemType returns, or the rows
     * get no matching layout.
     */
    init {
        addItemType(0, R.layout.item_adsettings_switch)
        addItemType(1, R.layout.item_adsettings_list)
    }

    override fun convert(helper: BaseViewHolder, item: AdvanceSettingsBean) {
        when (item.itemType) {
            0 -> {
                helper.setText(R.id.tv_advance_title, item.settingName)
                // The switch is on only when settingValue is a Boolean true; null or any other
                // type shows it off.
                helper.setChecked(
                    R.id.sw_advance,
                    item.settingValue is Boolean && (item.settingValue as Boolean)
                )
                // The key comes from layoutPosition when the switch is toggled, not from the item,
                // so row order sets the mapping: position 0 is professional mode, 1 is the
                // watermark flag, 2 is panorama original save.
                helper.setOnCheckedChangeListener(R.id.sw_advance) { _, isChecked ->
                    var key: String = ""
                    when (helper.layoutPosition) {
                        0 -> {
                            key = "mmkv_professional_mode"
                            //发送指令
                            InternalCameraModule.instance.eventBus.post(
                                EventData(
                                    "com.feiyu.camera_professional_mode_notify",
                                    isChecked
                                )
                            )
                        }
                        1 -> key = "mmkv_water_flag"
                        2 -> key = "mmkv_camera_pano_original_save"
                    }
                    getMMKV().encode(key, isChecked)
                }
            }
            1 -> {
                // first must be non-null here or the !! throws; a true value hides the divider
                // line.
                if (item.first!!) {
                    helper.setGone(R.id.view_line_list, true)
                } else {
                    helper.setGone(R.id.view_line_list, false)
                }
                helper.setText(R.id.tv_advance_list_title, item.settingName)
                // A value that is not a String leaves the text that a recycled view already holds.
                if (item.settingValue is String)
                    helper.setText(R.id.tv_advance_list_value, item.settingValue as String)
            }
        }
    }
}
