/*
 * Quick adapter that shows each sticker's picture in the shared choice item layout, loaded by
 * Glide from the sticker's image path.
 */
package com.telnevia.edit.adapter;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnevia.edit.R;
import com.telnevia.edit.model.ViStickers;

import java.util.List;

/**
 * Sticker choices, each its picture from the assets.
 */
public class ViStickerAdapter extends BaseQuickAdapter<ViStickers.Sticker, BaseViewHolder> {
    private final Activity mActivity;

    public ViStickerAdapter(Activity activity, List<ViStickers.Sticker> data) {
        super(R.layout.item_edit_choice, data);
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, ViStickers.Sticker item) {
        // The shared choice layout has a text label, but a sticker row shows only its picture, so
        // the label is hidden.
        helper.setGone(R.id.tv_choice, false);
        Glide.with(mActivity).load(item.getImagePath()).into((android.widget.ImageView) helper.getView(R.id.iv_choice));
    }
}
