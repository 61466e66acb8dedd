// Stand-in for the snail widget library's PullRefreshLayout (not served by any registry): pull to
// refresh, handed on to androidx's SwipeRefreshLayout.
package com.snail.widget.listview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullRefreshLayout extends SwipeRefreshLayout {

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
