// Stand-in for the snail widget library's BaseDialog (not served by any registry): shows a given
// view in a plain dialog window, with size, gravity and animation setters. It is no Dialog itself
// (its subclasses have setTitle functions of their own); the window's events reach it as the
// DialogEventObserver hooks, as they happen (shown: once the window is laid out).
package com.snail.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class BaseDialog implements DialogEventObserver {
    private final Activity activity;
    private final View view;
    private final WindowDialog dialog;
    private boolean cancelable = true;

    public BaseDialog(Activity activity, int layoutResId) {
        this(activity, View.inflate(activity, layoutResId, null));
    }

    public BaseDialog(Activity activity, View view) {
        this(activity, view, 0);
    }

    public BaseDialog(Activity activity, View view, int themeResId) {
        this.activity = activity;
        this.view = view;
        dialog = new WindowDialog(activity, themeResId);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return dialog.getContext();
    }

    /** The content view. */
    public View getView() {
        return view;
    }

    public void setSize(int width, int height) {
        dialog.getWindow().setLayout(width, height);
    }

    /** @param styleResId a style with the window's enter and exit animations */
    public void setAnimation(int styleResId) {
        dialog.getWindow().setWindowAnimations(styleResId);
    }

    /** Moves the window by x and y pixels from where its gravity puts it. */
    public void setOffset(int x, int y) {
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.x = x;
        params.y = y;
        dialog.getWindow().setAttributes(params);
    }

    public void setDimAmount(float amount) {
        dialog.getWindow().setDimAmount(amount);
    }

    public int getGravity() {
        return dialog.getWindow().getAttributes().gravity;
    }

    public void setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /** Whether the back key closes the dialog. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        if (!activity.isFinishing()) dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onContentChanged() {}

    @Override
    public void onAttachedToWindow() {}

    @Override
    public void onDetachedFromWindow() {}

    /** Cancels the dialog if it is cancelable. */
    @Override
    public void onBackPressed() {
        dialog.backPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {}

    /** Called once the dialog is shown. */
    @Override
    public void onShow() {}

    /** Called when the dialog is cancelled (back key, touch outside), before it is dismissed. */
    @Override
    public void onCancel() {}

    /** Called once the dialog is dismissed, however that happened. */
    @Override
    public void onDismiss() {}

    private class WindowDialog extends Dialog {
        WindowDialog(Context context, int themeResId) {
            super(context, themeResId);
            // shown: after the window's first layout, as a show listener hears it
            setOnShowListener(d -> BaseDialog.this.onShow());
        }

        void backPressed() {
            super.onBackPressed();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            BaseDialog.this.onCreate(savedInstanceState);
        }

        @Override
        protected void onStart() {
            BaseDialog.this.onStart();
        }

        @Override
        protected void onStop() {
            BaseDialog.this.onStop();
        }

        @Override
        public void onContentChanged() {
            BaseDialog.this.onContentChanged();
        }

        @Override
        public void onAttachedToWindow() {
            BaseDialog.this.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow() {
            BaseDialog.this.onDetachedFromWindow();
        }

        @Override
        public void onBackPressed() {
            BaseDialog.this.onBackPressed();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            BaseDialog.this.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void show() {
            if (isShowing()) return;
            super.show();
        }

        @Override
        public void cancel() {
            if (isShowing()) BaseDialog.this.onCancel();
            super.cancel();
        }

        @Override
        public void dismiss() {
            if (!isShowing()) return;
            super.dismiss();
            BaseDialog.this.onDismiss();
        }
    }
}
