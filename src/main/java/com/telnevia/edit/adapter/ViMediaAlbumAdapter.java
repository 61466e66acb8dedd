package com.telnevia.edit.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnevia.edit.R;
import com.telnevia.edit.model.ViSectionAlbumFileBean;
import com.telnevia.edit.model.album.ViAlbumFile;
import com.telnevia.edit.utils.ViLogUtils;
import com.telnevia.edit.utils.ViTimeUtils;

import java.util.HashSet;
import java.util.List;

/**
 * 媒体多布局适配器
 */
public class ViMediaAlbumAdapter extends BaseSectionQuickAdapter<ViSectionAlbumFileBean, BaseViewHolder> {
    private static final String TAG = "ViMediaAlbumAdapter";
    private Context context;
    private List<ViSectionAlbumFileBean> data;

    public static final int PHOTO = 0;
    public static final int VIDEO = 1;
    /**
     * Holds adapter positions, including the header offset, not indices into the data list.
     */
    private HashSet<Integer> mSelected;

    public ViMediaAlbumAdapter(int layoutResId, int sectionHeadResId, List<ViSectionAlbumFileBean> data, Context context) {
        super(layoutResId, sectionHeadResId, data);
        this.context = context;
        this.data = data;
        mSelected = new HashSet<Integer>();
    }

    @Override
    protected void convertHead(BaseViewHolder helper, ViSectionAlbumFileBean item) {
        helper.setText(R.id.tv_date, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, ViSectionAlbumFileBean item) {
       final ViAlbumFile mediaFile = item.t;
        // A selected item shows the check mark and overlay and hides the duration. An unselected
        // item does the reverse.
        if (mSelected.contains(helper.getLayoutPosition())) {
            helper.setGone(R.id.iv_is_select, true).setGone(R.id.view, true).setGone(R.id.tv_video_duration, false);
        } else {
            helper.setGone(R.id.iv_is_select, false).setGone(R.id.view, false).setGone(R.id.tv_video_duration, true);
        }
        ImageView iv = (ImageView) helper.getView(R.id.iv_media_file);
        // 媒体类型不为 1 时显示时长
        if (mediaFile.getMediaType() != 1) {
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViLogUtils.d(TAG, "getDuration:" + mediaFile.getDuration());
            helper.setText(R.id.tv_video_duration, ViTimeUtils.formattingTime(mediaFile.getDuration() + ""));
        } else {
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            helper.setText(R.id.tv_video_duration, "");
        }
        Glide.with(context).load(mediaFile.getPath()).into(iv);
    }

    public void setData(List<ViSectionAlbumFileBean> data) {
        this.data = data;
        setNewData(data);
    }

    /**
     * Toggle the selection state of an item.
     *
     * @param position Position of the item to toggle the selection state
     */
    public void toggleSelection(int position) {
        // Shifts the data index by the header count so the stored value matches getLayoutPosition
        // in convert.
        position = position + getHeaderLayoutCount();
        if (mSelected.contains(position)) {
            mSelected.remove(position);
        } else {
            mSelected.add(position);
        }
        notifyItemChanged(position);
    }

    /**
     * 返回所有选中的item position.
     *
     * @return HashSet
     */
    public HashSet<Integer> getSelection() {
        return mSelected;
    }


    /**
     * 取消所有选择item.
     */
    public void deselectAll() {
        int pos = 0;
        // Repaints each selected item before clearing the set. If the set were cleared first,
        // nothing would be left to notify.
        for (int item : mSelected) {
            pos = item;
            notifyItemChanged(pos);
        }
        mSelected.clear();
    }


    /**
     * 选择所有item.
     */
    public void selectAll() {
        // Adds every adapter position up to getItemCount, which includes header and section rows.
        mSelected.clear();
        for (int i = 0; i < getItemCount(); i++) {
            mSelected.add(i);
        }
        notifyDataSetChanged();
    }

    /**
     * 选择范围内的item.
     *
     * @param start start position in the data set.
     * @param end   end position in the data set.
     * @param isSelected If you choose a range, is it selected or not.
     */
    public void selectRange(int start, int end, boolean isSelected) {
        // As in toggleSelection, the data positions are shifted by the header count, and both ends
        // are inclusive. For example, start 2 and end 4 changes 3 items.
        start = start + getHeaderLayoutCount();
        end = end + getHeaderLayoutCount();
        for (int i = start; i <= end; i++) {
            if (isSelected) {
                mSelected.add(i);
            } else {
                mSelected.remove(i);
            }
        }
        notifyItemRangeChanged(start, end - start + 1);

    }
}
