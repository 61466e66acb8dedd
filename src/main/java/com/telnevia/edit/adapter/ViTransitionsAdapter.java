/*
 * Transition choices in the shared choice layout. The icon and the name are picked by row
 * position, not read from the bean, and the row equal to mSelectPos gets the selection background.
 */
package com.telnevia.edit.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnevia.edit.R;
import com.telnevia.edit.model.ViTransitionBean;

import java.util.List;

/**
 * Transition choices, each its icon; the chosen one is marked.
 */
public class ViTransitionsAdapter extends BaseQuickAdapter<ViTransitionBean.TransitionsBean, BaseViewHolder> {
    private final String[] mNames;
    /**
     * -1 means no row is selected at first.
     */
    private int mSelectPos = -1;

    /**
     * Icons in row order; rows past the end wrap around through the modulo in convert.
     */
    private static final int[] ICONS = {
            R.drawable.vib_bj_wuzc_sel, R.drawable.vib_bj_danrdczc_sel, R.drawable.vib_bj_fangzzc_sel, R.drawable.vib_bj_fanyezc_sel,
            R.drawable.vib_bj_shengzjrzc_sel, R.drawable.vib_bj_juanyezc_sel, R.drawable.vib_bj_jiantxgzc_sel, R.drawable.vib_bj_xingxzc_sel,
            R.drawable.vib_bj_shanghzc_sel, R.drawable.vib_bj_shangbzc_sel, R.drawable.vib_bj_zuotlzc_sel, R.drawable.vib_bj_shangtlzc_sel,
            R.drawable.vib_bj_xiexlkzc_sel, R.drawable.vib_bj_lakaizc_sel, R.drawable.vib_bj_tantiaoxy_sel, R.drawable.vib_bj_fanyezc_sel,
            R.drawable.vib_bj_kuaisuzc_sel, R.drawable.vib_bj_fanyezc_sel, R.drawable.vib_bj_shizhongzc_sel, R.drawable.vib_bj_xiexlkzc_sel,
            R.drawable.vib_bj_yuanzc_sel, R.drawable.vib_bj_zhucifz_sel, R.drawable.vib_bj_cachuzc_sel};

    public ViTransitionsAdapter(List<ViTransitionBean.TransitionsBean> data, Context context) {
        super(R.layout.item_edit_choice, data);
        // Names come from a string array resource and are matched to rows by position.
        mNames = context.getResources().getStringArray(R.array.vi_transition_name);
    }

    /**
     * Only the previously selected row and the new one are redrawn; moving from 2 to 5 rebinds
     * rows 2 and 5.
     */
    public void setSelectPos(int pos) {
        int old = mSelectPos;
        mSelectPos = pos;
        notifyItemChanged(old);
        notifyItemChanged(pos);
    }

    @Override
    protected void convert(BaseViewHolder helper, ViTransitionBean.TransitionsBean item) {
        int position = helper.getLayoutPosition();
        // With 23 icons, row 25 shows icon 2. A row past the end of the names shows an empty
        // label, and background 0 clears the selection frame.
        helper.setImageResource(R.id.iv_choice, ICONS[position % ICONS.length])
                .setText(R.id.tv_choice, position < mNames.length ? mNames[position] : "")
                .setBackgroundRes(R.id.ll_choice, position == mSelectPos ? R.drawable.shape_edit_clip : 0);
    }
}
