/*
 * Gives the item at position the checked state and every other item the opposite, so passing false
 * unchecks one item and checks the rest.
 */
package com.telnevia.basic.util

import com.snail.commons.entity.CheckableItem

object CheckableUtils {

    fun setSingleChecked(list:List<CheckableItem<*>>, position: Int, checked:Boolean) {
        list.forEachIndexed { index, checkableItem ->
            checkableItem.isChecked = if(position == index) checked else !checked
        }
    }
}
