/*
 * Binds draggable smart-clip rows: each row's thumbnail strip gets its bean's sequence
 * descriptions and pixel-per-microsecond scale, a label shows the row number, and the row at
 * mSelectPos shows view_background.
 */
package com.telnevia.edit.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnevia.edit.R;
import com.telnevia.edit.customize.ViMultiThumbnailSequenceView;
import com.telnevia.edit.model.media.ViMediaSmartClipBean;

import java.util.List;

public class ViSmartClipAdapter extends BaseItemDraggableAdapter<ViMediaSmartClipBean, BaseViewHolder> {

    /**
     * Row 0 starts out selected.
     */
    private int mSelectPos = 0;

    public ViSmartClipAdapter(Context context, List<ViMediaSmartClipBean> data) {
        super(R.layout.item_smart_clip, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ViMediaSmartClipBean item) {
        //加载缩略图
        ViMultiThumbnailSequenceView sequenceView = helper.getView(R.id.sequenceView);
        sequenceView.setThumbnailSequenceDescArray(item.getSequenceDescs());
        sequenceView.setPixelPerMicrosecond(item.getPixelPerMicrosecond());

        // The label is the zero-based layout position, so the first row shows "0"; after a drag
        // the labels change only when the rows rebind.
        helper.setText(R.id.tv_number, String.valueOf(helper.getLayoutPosition()));

        // setGone with true makes view_background visible, so only the selected row shows it.
        if(helper.getLayoutPosition() == mSelectPos){
            helper.setGone(R.id.view_background,true);
        } else {
            helper.setGone(R.id.view_background,false);
        }
    }

    public void setSelectPos(int position) {
        int lastOption = mSelectPos;
        // There is no early return, so selecting the current row again rebinds it twice.
        mSelectPos = position;
        notifyItemChanged(lastOption);
        notifyItemChanged(position);

    }

}
