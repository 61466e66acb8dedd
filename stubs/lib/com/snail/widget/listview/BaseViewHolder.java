// Stand-in for the snail widget library's BaseViewHolder (not served by any registry): makes one
// row view of a BaseListAdapter and binds items to it.
package com.snail.widget.listview;

import android.view.View;

public abstract class BaseViewHolder<T> {

    /** Makes the row view; called once for each row view the list creates. */
    public abstract View createView();

    public abstract void onBind(T item, int position);
}
