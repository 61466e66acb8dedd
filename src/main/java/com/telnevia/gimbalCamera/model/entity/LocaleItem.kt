/*
 * Pairs a display name with an optional locale string, and getText shows the name.
 */
package com.telnevia.gimbalCamera.model.entity

import com.snail.commons.interfaces.IText

data class LocaleItem(val name: String, val locale: String?) : IText {

    override fun getText(): String {
        return name
    }
}
