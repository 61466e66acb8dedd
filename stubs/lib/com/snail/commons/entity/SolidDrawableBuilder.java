// Stand-in for the snail commons library's SolidDrawableBuilder (not served by any registry):
// builds a solid, optionally rounded background with other colours while pressed or selected.
package com.snail.commons.entity;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Collects colours and corner radii, then builds a StateListDrawable. The pressed and selected
 * shapes, when set, are added before the default one, because the first matching state wins.
 */
public class SolidDrawableBuilder {
    private int normalColor;
    private Integer pressedColor;
    private Integer selectedColor;
    private float[] radii = new float[8];

    public SolidDrawableBuilder setNormalColor(int color) {
        normalColor = color;
        return this;
    }

    public SolidDrawableBuilder setPressedColor(int color) {
        pressedColor = color;
        return this;
    }

    public SolidDrawableBuilder setSelectedColor(int color) {
        selectedColor = color;
        return this;
    }

    /** The same radius for every corner. */
    public SolidDrawableBuilder round(float radius) {
        return round(radius, radius, radius, radius);
    }

    public SolidDrawableBuilder round(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        return this;
    }

    public Drawable build() {
        StateListDrawable drawable = new StateListDrawable();
        if (pressedColor != null) drawable.addState(new int[]{android.R.attr.state_pressed}, shape(pressedColor));
        if (selectedColor != null) drawable.addState(new int[]{android.R.attr.state_selected}, shape(selectedColor));
        drawable.addState(new int[0], shape(normalColor));
        return drawable;
    }

    private GradientDrawable shape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadii(radii);
        return shape;
    }
}
