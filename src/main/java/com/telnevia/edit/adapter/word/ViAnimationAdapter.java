/*
 * Caption animation styles in the shared choice layout, each with its image and name. The row
 * whose position equals mSelectPos gets the selection background.
 */
package com.telnevia.edit.adapter.word;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnevia.edit.R;
import com.telnevia.edit.mssdk.FontAnimationStyle;

import java.util.List;

/**
 * Caption styles, each its picture and name; the chosen one is framed.
 */
public class ViAnimationAdapter extends BaseQuickAdapter<FontAnimationStyle, BaseViewHolder> {
    /**
     * Row 0 starts selected.
     */
    private int mSelectPos = 0;

    public ViAnimationAdapter(List<FontAnimationStyle> data) {
        super(R.layout.item_edit_choice, data);
    }

    /**
     * Redraws every row, because the previous selection is not kept.
     */
    public void setSelectPos(int position) {
        mSelectPos = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, FontAnimationStyle item) {
        // Background 0 removes the frame from rows that are not selected.
        helper.setImageResource(R.id.iv_choice, item.getmStyleResourceId())
                .setText(R.id.tv_choice, item.getmStyleName())
                .setBackgroundRes(R.id.ll_choice, helper.getLayoutPosition() == mSelectPos ? R.drawable.shape_edit_clip : 0);
    }
}
