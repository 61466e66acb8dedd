// Stand-in for the snail widget library's BaseListAdapter (not served by any registry): a ListView
// adapter over a list of items whose rows come from BaseViewHolders.
package com.snail.widget.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final Context context;
    private List<T> items;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** Shows the given items. */
    public void refresh(List<T> items) {
        setItems(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Reuses the row view's holder when the list hands one back, else makes a new holder. */
    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder<T> holder;
        View view = convertView;
        if (view == null) {
            holder = createViewHolder(position);
            view = holder.createView();
            view.setTag(holder);
        } else {
            holder = (BaseViewHolder<T>) view.getTag();
        }
        holder.onBind(getItem(position), position);
        return view;
    }

    public abstract BaseViewHolder<T> createViewHolder(int position);
}
