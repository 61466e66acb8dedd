/*
 * Caption outline colour swatches in the shared choice layout with the label hidden. Each string
 * is parsed with Color.parseColor into the swatch background, and the selected row is framed.
 */
package com.telnevia.edit.adapter.word;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnevia.edit.R;

import java.util.List;

/**
 * Caption outline colour swatches (#RRGGBB texts); the chosen one is framed.
 */
public class ViStrokAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Row 0 starts selected.
     */
    private int mSelectPos = 0;

    public ViStrokAdapter(List<String> data) {
        super(R.layout.item_edit_choice, data);
    }

    /**
     * Refreshes all rows so the old frame clears, since the previous position is not kept.
     */
    public void setSelectPos(int position) {
        mSelectPos = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setGone(R.id.tv_choice, false)
                .setBackgroundRes(R.id.ll_choice, helper.getLayoutPosition() == mSelectPos ? R.drawable.shape_edit_clip : 0);
        // Color.parseColor accepts forms like #RRGGBB and throws IllegalArgumentException on a
        // string it cannot read.
        helper.getView(R.id.iv_choice).setBackgroundColor(Color.parseColor(item));
    }
}
