package com.telnevia.basic.model.entity

/**
 * Colour scheme of the styleable dialogs: light text on a dark panel, or dark text on white.
 */
enum class Theme {
    /**
     * Only these two schemes exist, so code choosing colours handles both cases alone.
     */
    BLACK, WHITE
}
