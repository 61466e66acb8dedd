/*
 * Builds a vertical layout in code: an EditText filled with the stored text, and a row with Cancel
 * and OK buttons. Either button dismisses the dialog and then tells the listener which one was
 * pressed. Text set before the view exists is kept in mText and applied in onCreateView.
 * getUserInputText reads the field once the field exists.
 */
package com.telnevia.edit.mssdk;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Dialog to type a caption's text: the listener hears whether it was confirmed, and
 * getUserInputText gives the text.
 */
public class EditDialogFragment extends DialogFragment {

    public interface CommonReminderResultListener {
        void onCommonMessageResult(boolean confirm);
    }

    /**
     * Never null, because setEditText turns null into "". The cursor placement in onCreateView
     * relies on this for mText.length().
     */
    private String mText = "";
    private EditText mEditText;
    private CommonReminderResultListener mListener;

    public static EditDialogFragment newInstance() {
        return new EditDialogFragment();
    }

    public void setEditText(String text) {
        mText = text == null ? "" : text;
        if (mEditText != null) {
            mEditText.setText(mText);
        }
    }

    public String getUserInputText() {
        // mEditText is never cleared, so the listener can still read the typed text after dismiss.
        return mEditText == null ? mText : mEditText.getText().toString();
    }

    public void setListener(CommonReminderResultListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mEditText = new EditText(getActivity());
        mEditText.setText(mText);
        // Puts the cursor after the prefilled text.
        mEditText.setSelection(mText.length());
        root.addView(mEditText);
        LinearLayout buttons = new LinearLayout(getActivity());
        root.addView(buttons);
        // Cancel is added first, so it sits on the left and OK on the right.
        addButton(buttons, android.R.string.cancel, false);
        addButton(buttons, android.R.string.ok, true);
        return root;
    }

    private void addButton(LinearLayout parent, int text, final boolean confirm) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onCommonMessageResult(confirm);
                }
            }
        });
        // Width 0 with weight 1 gives each of the two buttons half the row.
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
