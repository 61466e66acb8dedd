/*
 * Shows filter thumbnails loaded with Glide and labels each one from the vi_filter_name string
 * array by layout position. setSelectPosition marks one label selected and rebinds every row.
 */
package com.telnevia.edit.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnevia.edit.R;
import com.telnevia.edit.model.ViFilterBean;

import java.util.List;

/**
 * 媒体滤镜适配器
 */
public class ViFilterAdapter extends BaseQuickAdapter<ViFilterBean.FiltersBean, BaseViewHolder> {
    private static final String TAG = "ViFilterAdapter";
    private List<ViFilterBean.FiltersBean> data;
    private Activity context;
    private int position = -1;
    /**
     * Read once in the constructor; index i names the filter at layout position i.
     */
    private String[] names;

    public ViFilterAdapter(Activity context, List<ViFilterBean.FiltersBean> data) {
        super(R.layout.item_media_filter, data);
        this.context = context;
        this.data = data;
        names = context.getResources().getStringArray(R.array.vi_filter_name);
    }

    public void setSelectPosition(int position) {
        this.position = position;
        // Rebinds all rows because the previously selected row is not tracked.
        notifyDataSetChanged();
    }

    public void setData(List<ViFilterBean.FiltersBean> data) {
        this.data = data;
        setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ViFilterBean.FiltersBean item) {
        Glide.with(mContext).load(item.getImagePath()).into((ImageView) helper.getView(R.id.iv_filter_icon));
        // Fails with an index error if there are more items than names in the resource array.
        helper.setText(R.id.tv_filter_name, names[helper.getLayoutPosition()]);
        if (helper.getLayoutPosition() == position) {
            helper.getView(R.id.tv_filter_name).setSelected(true);
        } else {
            helper.getView(R.id.tv_filter_name).setSelected(false);
        }


    }
}
