/*
 * Shows a one-text pop-up. Builder gathers the text, mode and callback, and Builder.show builds a
 * ViBlurPopWin and displays it at once. The constructor makes a full-width white TextView whose
 * click passes the wrapper to the callback, so the callback can dismiss it; show centers a prompt
 * on the anchor's window and drops any other text below the anchor.
 */
package com.telnevia.edit.customize.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Pop-up window of a text over a dimmed (blur) or clear background; a tap on it goes to the
 * callback. A prompt is shown in the middle of the screen, other texts under their anchor.
 */
public class ViBlurPopWin {

    public interface PopupCallback {
        void onClick(@NonNull ViBlurPopWin popupWin, View v);
    }

    /**
     * Created once in the constructor; show, isShowing and dismiss all act on this same window.
     */
    private final PopupWindow mPopupWindow;
    /**
     * Copied from the builder at construction, unlike the callback, which is read from the builder
     * at click time.
     */
    private final boolean mIsPrompt;

    private ViBlurPopWin(final Builder builder) {
        mIsPrompt = builder.isPrompt;
        Context context = builder.context;
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView content = new TextView(context);
        content.setText(builder.content);
        content.setTextColor(Color.WHITE);
        content.setPadding(padding, padding, padding, padding);
        // Blur mode uses a more opaque black (alpha CC against 66), so the text sits on a darker
        // panel.
        content.setBackgroundColor(builder.blur ? Color.parseColor("#CC000000") : Color.parseColor("#66000000"));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read from the builder on each click, so a later Builder.onClick
                // call replaces it even for a pop-up already shown; with no callback, taps do
                // nothing.
                if (builder.callback != null) {
                    builder.callback.onClick(ViBlurPopWin.this, v);
                }
            }
        });
        // Full width and as tall as the text; the final true makes the window focusable, so it
        // receives key events while shown.
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(View anchor) {
        if (mIsPrompt) {
            mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } else {
            mPopupWindow.showAsDropDown(anchor);
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public static class Builder {
        private final Context context;
        private final boolean blur;
        private String content;
        private boolean isPrompt;
        private PopupCallback callback;

        /**
         * blur is fixed here; the content and prompt mode default to null and false until set.
         */
        public Builder(Context context, boolean blur) {
            this.context = context;
            this.blur = blur;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setIsPrompt(boolean isPrompt) {
            this.isPrompt = isPrompt;
            return this;
        }

        public Builder onClick(PopupCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each call builds a new pop-up, so calling it twice shows two windows.
         */
        public ViBlurPopWin show(View anchor) {
            ViBlurPopWin popWin = new ViBlurPopWin(this);
            popWin.show(anchor);
            return popWin;
        }
    }
}
