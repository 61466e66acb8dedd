/*
 * Converts dp to pixels and reads the screen height, both from the context's display metrics.
 */
package com.telnevia.edit.utils;

import android.content.Context;

/**
 * Screen measures.
 */
public class ViUIUtils {
    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 2.625 is 7.875, plus 0.5 is 8.375, which truncates to 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
