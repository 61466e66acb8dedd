/*
 * Shows a row of effect thumbnails loaded with Glide, each labeled from
 * ViEffectFragment.DOUYINDOUYINNAMES by layout position. The item at selectPos is drawn larger
 * with its label selected. setSelectPos only stores the index, so the caller must refresh rows for
 * the change to show.
 */
package com.telnevia.edit.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnevia.edit.R;
import com.telnevia.edit.model.ViDouyingBean;
import com.telnevia.edit.ui.fragment.effects.ViEffectFragment;
import com.telnevia.edit.utils.ViUIUtils;

import java.util.List;

/**
 * 抖音适配器
 */
public class ViDouYinAdapter extends BaseQuickAdapter<ViDouyingBean.DouyinsBean, BaseViewHolder> {
    private static final String TAG = "ViDouYinAdapter";
    private Context context;
    private List<ViDouyingBean.DouyinsBean> data;
    /**
     * Layout position of the highlighted effect; -1 leaves every item at normal size.
     */
    public int selectPos = -1;

    public ViDouYinAdapter(Context context, List<ViDouyingBean.DouyinsBean> data) {
        super(R.layout.item_edit_douyin, data);
        this.context = context;
        this.data = data;
    }

    /**
     * Keeps the field in step with the list handed to setNewData.
     */
    public void setData(List<ViDouyingBean.DouyinsBean> data) {
        this.data = data;
        setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ViDouyingBean.DouyinsBean item) {
        Glide.with(mContext).load(item.getImagePath()).into((ImageView) helper.getView(R.id.iv_douyin));
        // Labels come by layout position, so the names array must follow the same order as the
        // data and be at least as long.
        helper.setText(R.id.tv_douyin, ViEffectFragment.DOUYINDOUYINNAMES[helper.getLayoutPosition()]);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) helper.getView(R.id.iv_douyin).getLayoutParams();
        if (selectPos == helper.getLayoutPosition()) {
            // The selected item grows to 65 dp, compared with 55 dp for the others.
            layoutParams.width = ViUIUtils.dip2px(mContext, 65);
            layoutParams.height = ViUIUtils.dip2px(mContext, 65);
            helper.getView(R.id.tv_douyin).setSelected(true);
        } else {
            layoutParams.width = ViUIUtils.dip2px(mContext, 55);
            layoutParams.height = ViUIUtils.dip2px(mContext, 55);
            helper.getView(R.id.tv_douyin).setSelected(false);
        }
        helper.getView(R.id.iv_douyin).setLayoutParams(layoutParams);

    }

    public void setSelectPos(int pos) {
        selectPos = pos;
    }
}
