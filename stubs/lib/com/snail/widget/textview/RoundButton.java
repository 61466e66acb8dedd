// Stand-in for the snail widget library's RoundButton (not served by any registry): a button with a
// rounded background.
package com.snail.widget.textview;

import android.content.Context;
import android.util.AttributeSet;

public class RoundButton extends RoundTextView {

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
