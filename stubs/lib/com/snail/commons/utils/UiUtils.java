// Stand-in for the snail commons library's UiUtils (not served by any registry): unit conversion,
// screen size and text helpers.
package com.snail.commons.utils;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.snail.commons.AppHolder;

public class UiUtils {

    private static DisplayMetrics metrics() {
        Resources res = AppHolder.context != null ? AppHolder.context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics();
    }

    public static float dp2pxF(float dp) {
        return dp * metrics().density;
    }

    public static int dp2px(float dp) {
        return Math.round(dp2pxF(dp));
    }

    public static int getDisplayScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getDisplayScreenHeight() {
        return metrics().heightPixels;
    }

    /** Sets the typeface of the view from a font file in the assets. */
    public static void setFont(TextView view, String assetPath) {
        try {
            view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), assetPath));
        } catch (Exception ignored) {
        }
    }

    /** Sets the colour of every TextView in the view and below it. */
    public static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColor(group.getChildAt(i), color);
            }
        }
    }
}
