// Stand-in for the snail widget library's InflatedViewHolder (not served by any registry): a
// BaseViewHolder whose row is inflated from a layout at construction.
package com.snail.widget.listview;

import android.content.Context;
import android.view.View;

public abstract class InflatedViewHolder<T> extends BaseViewHolder<T> {
    private final View view;

    public InflatedViewHolder(Context context, int layoutResId) {
        view = View.inflate(context, layoutResId, null);
    }

    @Override
    public View createView() {
        return view;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return (V) view.findViewById(id);
    }
}
