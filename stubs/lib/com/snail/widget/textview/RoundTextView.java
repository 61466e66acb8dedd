// Stand-in for the snail widget library's RoundTextView (not served by any registry): a TextView
// whose background colour is drawn as a rounded (pill) shape, dimmed while disabled.
package com.snail.widget.textview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundTextView extends TextView {
    private int fillColor = Color.TRANSPARENT;

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() instanceof ColorDrawable) {
            fillColor = ((ColorDrawable) getBackground()).getColor();
        }
        updateBackground();
    }

    /** Draws the fill colour again as a shape with corners of half the height. */
    public void updateBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(getHeight() > 0 ? getHeight() / 2f : 1000f);
        setBackground(drawable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
