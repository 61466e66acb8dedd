// Stand-in for the snail widget library's DefaultAlertDialog (not served by any registry): a
// message with a negative and a positive button, set up in a chain and then shown.
package com.snail.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.commons.utils.UiUtils;

public class DefaultAlertDialog {
    private final BaseDialog dialog;
    private final TextView tvMessage;
    private final TextView btnNegative;
    private final TextView btnPositive;

    public DefaultAlertDialog(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(UiUtils.dp2pxF(8f));
        root.setBackground(bg);
        int padding = UiUtils.dp2px(20f);
        tvMessage = new TextView(activity);
        tvMessage.setTextColor(Color.DKGRAY);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        tvMessage.setPadding(padding, padding, padding, padding);
        root.addView(tvMessage);
        LinearLayout buttons = new LinearLayout(activity);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dp2px(48f)));
        btnNegative = button(activity, buttons);
        btnPositive = button(activity, buttons);
        dialog = new BaseDialog(activity, root);
        dialog.setSize((int) (Math.min(UiUtils.getDisplayScreenWidth(), UiUtils.getDisplayScreenHeight()) * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private static TextView button(Activity activity, LinearLayout parent) {
        TextView button = new TextView(activity);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.BLACK);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        button.setVisibility(View.GONE);
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        return button;
    }

    public DefaultAlertDialog setMessage(CharSequence message) {
        tvMessage.setText(message);
        return this;
    }

    public DefaultAlertDialog setMessage(int resId) {
        tvMessage.setText(resId);
        return this;
    }

    public DefaultAlertDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setNegativeButton(dialog.getContext().getText(resId), listener);
    }

    public DefaultAlertDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setButton(btnNegative, text, listener);
        return this;
    }

    public DefaultAlertDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(dialog.getContext().getText(resId), listener);
    }

    public DefaultAlertDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setButton(btnPositive, text, listener);
        return this;
    }

    public DefaultAlertDialog setNegativeButtonTextColor(int color) {
        btnNegative.setTextColor(color);
        return this;
    }

    public DefaultAlertDialog setPositiveButtonTextColor(int color) {
        btnPositive.setTextColor(color);
        return this;
    }

    public DefaultAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    /** A button closes the dialog, then runs its listener. */
    private void setButton(TextView button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onClick(v);
        });
    }
}
