/*
 * Holds one row of a multi-type settings list, whose type getItemType hands back to the adapter,
 * together with a displayed value and the supplier that recomputes it.
 */
package com.telnevia.android.camera.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

class AdvanceSettingsBean(type: Int, settingName: String?, refreshValue: () -> Any) : Serializable,
    MultiItemEntity {

    var type: Int = 0

    var settingName: String? = null
    var moreSettingsList: ArrayList<String>? = null
    /**
     * 取值范围：渲染为switch类型时表示开关的状态
     *        渲染为BottomSheetDialog时表示当前选中的item
     *        渲染为其他类型时无任何意义
     */
    var settingValue: Any = Any()
    var first:Boolean? = false
    /**
     * 刷新settingValue
     */
    var refreshValue: () -> Any = {Any()}

    init {
        this.type = type
        this.settingName = settingName
        // The supplier runs once here, so settingValue is current on construction; later refreshes
        // must call refreshValue again.
        this.settingValue = refreshValue.invoke()
        this.refreshValue = refreshValue
    }

    override fun getItemType(): Int {
            return type
        }

}
