// Stand-in for the snail commons library's ToastUtils (not served by any registry).
package com.snail.commons.utils;

import android.widget.Toast;

import com.snail.commons.AppHolder;

public class ToastUtils {

    public static void showShort(int resId) {
        showShort(AppHolder.context.getString(resId));
    }

    public static void showShort(CharSequence text) {
        Toast.makeText(AppHolder.context, text, Toast.LENGTH_SHORT).show();
    }
}
