/*
 * Lists smart-music file names with a fixed music_null icon and marks the row at mSelectPos
 * through the name view's selected state; row 0 starts out selected.
 */
package com.telnevia.edit.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnevia.edit.R;
import com.telnevia.edit.model.ViSmartMusicBean;

import java.util.List;

public class ViMusicSmartAdapter extends BaseQuickAdapter<ViSmartMusicBean.MusicFileArrayBean, BaseViewHolder> {
    private int mSelectPos = 0;
    private static final String TAG = "ViMusicSmartAdapter";

    public ViMusicSmartAdapter(List<ViSmartMusicBean.MusicFileArrayBean> data) {
        super(R.layout.item_smart_music, data);
    }

    public void setSelectPos(int position) {
        int lastOption = mSelectPos;
        // There is no early return, so selecting the current row again rebinds it twice.
        mSelectPos = position;
        notifyItemChanged(lastOption);
        notifyItemChanged(position);

    }

    @Override
    protected void convert(BaseViewHolder helper, ViSmartMusicBean.MusicFileArrayBean item) {
        //加载缩略图
        helper.setImageResource(R.id.iv_music_icon,R.drawable.music_null)
                .setText(R.id.tv_music_name,item.getFileName());

        // Both branches set the state, since a recycled view may still be selected from another
        // row.
        if(helper.getLayoutPosition() == mSelectPos){
            helper.getView(R.id.tv_music_name).setSelected(true);
        } else {
            helper.getView(R.id.tv_music_name).setSelected(false);
        }
    }

}
