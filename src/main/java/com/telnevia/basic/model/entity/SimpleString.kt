package com.telnevia.basic.model.entity

import com.snail.commons.interfaces.IText

/**
 * A plain string shown as a list item.
 */
class SimpleString(private val string: String) : IText {
    /**
     * Returns the wrapped string as given, so the list shows exactly it.
     */
    override fun getText(): String {
        return string
    }
}
