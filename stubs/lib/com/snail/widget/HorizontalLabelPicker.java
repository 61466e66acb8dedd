// Stand-in for the snail widget library's HorizontalLabelPicker (not served by any registry): only
// its label type and the builder of its text settings, which are all the app uses.
package com.snail.widget;

import android.graphics.Typeface;

public class HorizontalLabelPicker {

    public interface ILabel {
        String getText();
    }

    public static class Builder {
        private int textColor;
        private int selectedTextColor;
        private Typeface typeface;
        private int textSize;
        private int labelSpace;

        public Builder setTextColor(int normal, int selected) {
            textColor = normal;
            selectedTextColor = selected;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        /** @param size in pixels */
        public Builder setTextSize(int size) {
            textSize = size;
            return this;
        }

        /** @param space in pixels, between two labels */
        public Builder setLabelSpace(int space) {
            labelSpace = space;
            return this;
        }
    }
}
