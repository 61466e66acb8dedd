/*
 * Caption fonts in the shared choice layout, each with its image and name. The row whose position
 * equals mSelectPosition gets the selection background.
 */
package com.telnevia.edit.adapter.word;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnevia.edit.R;
import com.telnevia.edit.mssdk.FontStyle;

import java.util.List;

/**
 * Caption fonts, each its picture and name; the chosen one is framed.
 */
public class ViFontAdapter extends BaseQuickAdapter<FontStyle, BaseViewHolder> {
    /**
     * Row 0 starts selected.
     */
    private int mSelectPosition = 0;

    public ViFontAdapter(List<FontStyle> data) {
        super(R.layout.item_edit_choice, data);
    }

    /**
     * Redraws every row, because the previous selection is not kept.
     */
    public void setSelectPosition(int position) {
        mSelectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, FontStyle item) {
        // Reads the style's image resource and name fields directly. Background 0 clears the frame
        // on rows that are not selected.
        helper.setImageResource(R.id.iv_choice, item.mStyleResourceId)
                .setText(R.id.tv_choice, item.mStyleName)
                .setBackgroundRes(R.id.ll_choice, helper.getLayoutPosition() == mSelectPosition ? R.drawable.shape_edit_clip : 0);
    }
}
