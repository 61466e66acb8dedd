/*
 * Shows a list of ModelEntity items as filter_item rows, each with an icon, a name and a rotatable
 * container. getView inflates a row only when the list has none to recycle, and keeps that row's
 * child views in a Holder stored as the view tag. setRotation stores one angle for every row and
 * invalidates the data set, so all visible rows are rebuilt with the new angle.
 */
package com.telnevia.android.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevia.android.camera.R;
import com.telnevia.android.camera.entity.ModelEntity;

import java.util.ArrayList;

public class MBaseApapter extends BaseAdapter {
    ArrayList<ModelEntity> entities;
    Context context;
    int rotation = 0;

    public MBaseApapter(ArrayList<ModelEntity> entities, Context context) {
        this.entities = entities;
        this.context = context;
    }

    /**
     * The angle applies to every row's item_view the next time getView runs, which
     * notifyDataSetInvalidated triggers right away.
     */
    public void setRotation(int rotation){
        this.rotation = rotation;
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = new Holder();

        // A fresh row is inflated and its child lookups are cached in the tag once; a recycled row
        // reuses the Holder from its tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_item,null);

            holder.iv = convertView.findViewById(R.id.img);
            holder.tt = convertView.findViewById(R.id.txt);
            holder.item_view = convertView.findViewById(R.id.item_view);
            convertView.setTag(holder);
        }else {
            holder = (Holder)convertView.getTag();
        }
        ModelEntity entity = entities.get(position);
        holder.iv.setImageResource(entity.resId);
        holder.tt.setText(entity.name);
        holder.item_view.setRotation(rotation);

        // The icon's selected state is set on both branches, because a recycled row may still
        // carry the previous item's state.
        if (entity.isSelect){
            holder.iv.setSelected(true);
        }else {
            holder.iv.setSelected(false);
        }

        return convertView;
    }


    Holder holder;

    class Holder {

        public ImageView iv;
        public TextView tt;
        public RelativeLayout item_view;
    }


}
