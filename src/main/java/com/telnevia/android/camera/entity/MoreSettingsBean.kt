/*
 * Serializable holder for an option value and a selected position, which starts at -1.
 */
package com.telnevia.android.camera.entity

import java.io.Serializable

class MoreSettingsBean(
    //当前值
    var value: String? = null
) : Serializable {

    //当前选择的位置
    var selectPosition = -1

    override fun toString(): String {
        return "AdvanceSettingsBean(" +
                "  selectPosition=$selectPosition" +
                ", value=$value)"
    }

}
