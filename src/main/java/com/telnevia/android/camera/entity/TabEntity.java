/*
 * Supplies a title to HorizontalLabelPicker as a label, with an int type; there is no constructor,
 * so both fields are assigned directly.
 */
package com.telnevia.android.camera.entity;

import com.snail.widget.HorizontalLabelPicker;

import org.jetbrains.annotations.NotNull;

public class TabEntity implements HorizontalLabelPicker.ILabel{
    public String title;
    public int type;

    @NotNull
    @Override
    public String getText() {
        return title;
    }
}
