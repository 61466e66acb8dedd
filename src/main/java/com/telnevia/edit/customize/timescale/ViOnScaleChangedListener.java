/*
 * Callback for pinch updates: the current scale factor and its difference from the factor seen at
 * the start of the pinch.
 */
package com.telnevia.edit.customize.timescale;

public interface ViOnScaleChangedListener {
    void onScaleChange(float scale, float dScale);
}
