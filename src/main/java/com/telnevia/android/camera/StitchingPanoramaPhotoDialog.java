/*
 * Shows a modal "stitching panorama" wait dialog with a fixed 500 by 500 transparent window. It
 * holds an indeterminate spinner centered above a message. The constructor sets up the window
 * first and then builds the view tree, so the container exists before any call to rotateDialog.
 * The user cannot dismiss it by touch or the back key; back is instead forwarded to an optional
 * StopSwitchListener.
 */
package com.telnevia.android.camera;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 拼接全景
 */
public class StitchingPanoramaPhotoDialog extends Dialog {
    private static final String TAG = "StitchingPanoramaPhotoDialog";
    /**
     * Assigned in createView, which the constructor always runs, so it is set once construction
     * returns.
     */
    private RelativeLayout mContainerLayout = null;
    /**
     * Stays null until setStopSwitchListener is called; onKeyDown skips the callback in that case.
     */
    StopSwitchListener stopSwitchListener;

    public StitchingPanoramaPhotoDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialogWindow();
        createView();
    }

    private void initDialogWindow() {
        WindowManager.LayoutParams dialogWindowAttributes = getWindow().getAttributes();
        // WindowManager.LayoutParams sizes are raw pixels, so the dialog's physical size depends
        // on screen density.
        dialogWindowAttributes.width = 500;
        dialogWindowAttributes.height = 500;
        getWindow().setAttributes(dialogWindowAttributes);
        // A transparent background hides the default dialog frame, so only the spinner and text
        // show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the next line, neither back nor an outside tap cancels the dialog; back is
        // handled in onKeyDown.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void createView() {
        mContainerLayout = new RelativeLayout(getContext());
        LinearLayout loadingLayout = new LinearLayout(getContext());
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(getContext());
        textView.setText(R.string.msg_stitching_pano);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        LinearLayout.LayoutParams loadingIndicatorViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingIndicatorViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // Added before the text, so in the vertical layout the spinner sits above it.
        loadingLayout.addView(progressBar);

        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // A 20-pixel gap between the spinner and the message.
        textLayoutParams.topMargin = 20;
        loadingLayout.addView(textView, textLayoutParams);

        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Centers the spinner-and-text column inside the square container.
        loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mContainerLayout.addView(loadingLayout, loadingLayoutParams);

        LinearLayout.LayoutParams mContainerLayoutLayoutParams = new LinearLayout.LayoutParams(500,
                500);
        mContainerLayoutLayoutParams.width = 500;
        mContainerLayoutLayoutParams.height = 500;

        // The 500 by 500 content matches the window size set in initDialogWindow.
        setContentView(mContainerLayout, mContainerLayoutLayoutParams);
    }

    /**
     * setRotation is absolute, not cumulative: calling with 90 twice leaves the content at 90
     * degrees. The turn is about the view's pivot, by default its center, so a square 500 by 500
     * container still fits after a 90-degree turn.
     */
    public void rotateDialog(int degree) {
        if (mContainerLayout != null) {
            mContainerLayout.setRotation(degree);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the default handling never runs. The dialog stays open
        // unless the listener closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (stopSwitchListener != null) {
                stopSwitchListener.stopSwitch();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setStopSwitchListener(StopSwitchListener stopSwitchListener) {
        this.stopSwitchListener = stopSwitchListener;
    }

    /**
     * Callback for the back key while the dialog is showing; it is set through
     * setStopSwitchListener.
     */
    public interface StopSwitchListener {
        void stopSwitch();
    }
}
