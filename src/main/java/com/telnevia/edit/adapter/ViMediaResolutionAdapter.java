/*
 * Lists resolution labels and marks the row at mSelectPos with a triangle drawable to the right of
 * its text; setSelectPos moves the mark by rebinding only the old and new rows.
 */
package com.telnevia.edit.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnevia.edit.R;
import com.telnevia.edit.utils.ViLogUtils;

import java.util.List;

public class ViMediaResolutionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private List<String> data;
    private Activity context;
    private int mSelectPos = -1;//默认不选中
    private static final String TAG = "ViMediaResolutionAdapter";
    public ViMediaResolutionAdapter(Activity context, List<String> data) {
        super(R.layout.item_media_resolution, data);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_resolution, item);
        TextView tvResolution = helper.getView(R.id.tv_resolution);
        ViLogUtils.d(TAG, "mSelectPos:" + mSelectPos);
        // Both branches set the drawables, since a recycled view may still show the mark from
        // another row; with the initial -1 no row is marked.
        if (mSelectPos == helper.getAdapterPosition()) {
            tvResolution.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vic_sz_triangle, 0);
        } else {
            tvResolution.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setSelectPos(int position) {
        int lastOption = mSelectPos;
        // Selecting the same row again returns early and rebinds nothing.
        if (position == lastOption) return;
        mSelectPos = position;
        notifyItemChanged(lastOption);
        notifyItemChanged(position);

    }
}
