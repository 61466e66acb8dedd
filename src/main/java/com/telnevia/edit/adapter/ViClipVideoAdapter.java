/*
 * Shows each video clip of a draggable list as a thumbnail strip whose width follows its duration,
 * and lets the user trim the selected clip by dragging its left or right handle. setSelectPos
 * picks the clip and caches its bean and trim-out limit. The pull callbacks turn a pixel drag into
 * time, clamp it, apply it to the NvsVideoClip and rebind the row. While a drag runs, the bean's
 * crop flag makes convert size the row from the trim span. When the drag ends the flag is cleared,
 * the activity is told, and after a left trim the timeline seeks to the new trim-in.
 * widthPerSecond must be set before rows bind, since widths and drag conversion both scale by it.
 */
package com.telnevia.edit.adapter;

import android.content.Context;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnevia.edit.R;
import com.telnevia.edit.customize.ViMultiThumbnailSequenceView;
import com.telnevia.edit.customize.mediaClip.ViLeftImageView;
import com.telnevia.edit.customize.mediaClip.ViOnPullListener;
import com.telnevia.edit.customize.mediaClip.ViRightImageView;
import com.telnevia.edit.model.media.ViMediaClipVideoBean;
import com.telnevia.edit.mssdk.MediaClipManager;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;
import com.telnevia.edit.utils.ViLogUtils;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;

import java.util.List;

/**
 * 裁剪适配器
 */
public class ViClipVideoAdapter extends BaseItemDraggableAdapter<ViMediaClipVideoBean, BaseViewHolder> implements ViOnPullListener {
    private static final String TAG = "ViClipVideoAdapter";
    /**
     * Pixels drawn per NS_TIME_BASE of clip time; used both to size rows and to turn handle drags
     * back into time.
     */
    private double widthPerSecond;
    private Context context;
    private List<ViMediaClipVideoBean> data;
    /**
     * Layout position of the clip whose trim handles are shown; -1 means no clip is selected.
     */
    private int mSelectPos = -1;
    /**
     * Row whose transition button shows its selected background; set through setSelectTransition.
     */
    private int mSelectTransition = -1;
    private ViMediaClipActivity mClipActivity;
    /**
     * Smallest trim span both pull callbacks allow, three NS_TIME_BASE units.
     */
    public static final long minTrim = (long) (3 * ViMediaClipActivity.NS_TIME_BASE);//最短3S
    private ViMediaClipVideoBean mediaClipVideoBean;
    /**
     * Upper bound for trim-out in onRightListener, recomputed each time a clip is selected.
     */
    private long maxTrimout = 0;
    /**
     * Records which handle was dragged last; convert scrolls the strip and onMoveOverListener
     * seeks only after a left drag.
     */
    private boolean isLeftCrop;
    private NvsTimeline mTimeline;
    private NvsStreamingContext mStreamingContext;

    public ViClipVideoAdapter(ViMediaClipActivity context, List<ViMediaClipVideoBean> data, NvsStreamingContext mStreamingContext, NvsTimeline mTimeline) {
        super(R.layout.item_clip_video, data);
        this.data = data;
        this.mClipActivity = context;
        isLeftCrop = true;
        this.mTimeline = mTimeline;
        this.mStreamingContext = mStreamingContext;
    }

    public void setWidthPerSecond(double widthPerSecond) {
        this.widthPerSecond = widthPerSecond;
    }

    /**
     * Rebinds both the old and the new row so only one transition background stays visible.
     */
    public void setSelectTransition(int pos) {
        int oldSelect = mSelectTransition;
        mSelectTransition = pos;
        notifyItemChanged(oldSelect);
        notifyItemChanged(pos);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void convert(BaseViewHolder helper, ViMediaClipVideoBean item) {
        ViMultiThumbnailSequenceView multiThumbnailSequenceView = helper.getView(R.id.sequenceView);
        multiThumbnailSequenceView.setThumbnailSequenceDescArray(item.getSequenceDescs());

        multiThumbnailSequenceView.setPixelPerMicrosecond(item.getPixelPerMicrosecond());
        // The transition button in row p sits between clips p-1 and p, so the buttons on both
        // sides of the selected clip are hidden. For a selected first clip that is row 1, for the
        // last clip its own row, and for a middle clip its own row and the next one.
        if (mSelectPos == 0 && getItemCount() > 1) {
            if (helper.getLayoutPosition() == 1) {
                helper.setVisible(R.id.rl_clip_transitions, false);
            } else {
                helper.setVisible(R.id.rl_clip_transitions, true);
            }
        } else if (mSelectPos == getItemCount() - 1) {
            if (mSelectPos == helper.getLayoutPosition()) {
                helper.setVisible(R.id.rl_clip_transitions, false);
            } else {
                helper.setVisible(R.id.rl_clip_transitions, true);
            }
        } else if (mSelectPos > 0) {
            if (mSelectPos == helper.getLayoutPosition() - 1 || mSelectPos == helper.getLayoutPosition()) {
                helper.setVisible(R.id.rl_clip_transitions, false);
            } else {
                helper.setVisible(R.id.rl_clip_transitions, true);
            }
        } else if (mSelectPos == -1) {
            helper.setVisible(R.id.rl_clip_transitions, true);
        }

        // Row 0 has no clip before it, so its transition button is hidden whatever the selection.
        if (helper.getLayoutPosition() == 0) {
            helper.setVisible(R.id.rl_clip_transitions, false);
        }
        if (mSelectPos == helper.getLayoutPosition()) {
            helper.setGone(R.id.iv_sequence_left, true)
                    .setGone(R.id.iv_sequence_right, true);

            helper.setBackgroundRes(R.id.root_clip_video, R.drawable.shape_edit_clip);
        } else {
            helper.setGone(R.id.iv_sequence_left, false)
                    .setGone(R.id.iv_sequence_right, false);
            helper.setBackgroundRes(R.id.root_clip_video, 0);
        }
        ViLeftImageView ivLeft = helper.getView(R.id.iv_sequence_left);
        ViRightImageView ivRight = helper.getView(R.id.iv_sequence_right);

        ivLeft.setOnPullListener(this);
        ivRight.setOnPullListener(this);
        LinearLayout ll = helper.getView(R.id.root_clip_video);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll.getLayoutParams();
        // During a drag the width follows the trim span divided by speed. For example, a span of 6
        // NS_TIME_BASE at speed 2 gives 3, and with widthPerSecond 100 the row is 300 px wide.
        if (item.isCrop()) {
            NvsVideoClip videoClip = item.getVideoClip();
            double time = (videoClip.getTrimOut() - videoClip.getTrimIn()) / videoClip.getSpeed();
            ViLogUtils.d(TAG, "videoClip.getSpeed():" + videoClip.getSpeed());
            ViLogUtils.d(TAG, "time:" + time + "videoClip.getTrimOut():" + videoClip.getTrimOut());
            layoutParams.width = (int) (widthPerSecond * (time / ViMediaClipActivity.NS_TIME_BASE));
            // Scrolls the strip by the trim-in offset so its visible part starts at the new
            // trim-in point.
            if (isLeftCrop) {
                multiThumbnailSequenceView.scrollTo((int) (widthPerSecond * (videoClip.getTrimIn() / ViMediaClipActivity.NS_TIME_BASE)), 0);
            }
        } else {
            // Outside a drag the width comes from the clip's in and out points on the timeline.
            layoutParams.width = (int) (widthPerSecond * ((item.getVideoClip().getOutPoint() - item.getVideoClip().getInPoint()) / ViMediaClipActivity.NS_TIME_BASE));
        }
        ViLogUtils.d(TAG, "getTrimIn:" + item.getVideoClip().getTrimIn() / ViMediaClipActivity.NS_TIME_BASE + "getTrimOut:" + item.getVideoClip().getTrimOut() / ViMediaClipActivity.NS_TIME_BASE
                + "getInPoint:" + item.getVideoClip().getInPoint() / ViMediaClipActivity.NS_TIME_BASE + "getOutPoint:" + item.getVideoClip().getOutPoint() / ViMediaClipActivity.NS_TIME_BASE);
        ll.setLayoutParams(layoutParams);
        helper.addOnClickListener(R.id.iv_clip_transitions);
        // item.getPosition() indexes the 23 icons below, so it must lie between 0 and 22.
        helper.setBackgroundRes(R.id.iv_clip_transitions, icon[item.getPosition()]);

        if (mSelectTransition == helper.getLayoutPosition()) {
            helper.setGone(R.id.iv_transitions_bg, true);
        } else {
            helper.setGone(R.id.iv_transitions_bg, false);
        }
    }

    /**
     * Some drawables appear more than once; order matches the index held in each bean's position.
     */
    int[] icon = {
            R.drawable.vib_bj_wuzc_sel,
            R.drawable.vib_bj_danrdczc_sel,
            R.drawable.vib_bj_fangzzc_sel,
            R.drawable.vib_bj_fanyezc_sel,
            R.drawable.vib_bj_shengzjrzc_sel,
            R.drawable.vib_bj_juanyezc_sel,
            R.drawable.vib_bj_jiantxgzc_sel,
            R.drawable.vib_bj_xingxzc_sel,
            R.drawable.vib_bj_shanghzc_sel,
            R.drawable.vib_bj_shangbzc_sel,
            R.drawable.vib_bj_zuotlzc_sel,
            R.drawable.vib_bj_shangtlzc_sel,
            R.drawable.vib_bj_xiexlkzc_sel,
            R.drawable.vib_bj_lakaizc_sel,
            R.drawable.vib_bj_tantiaoxy_sel,
            R.drawable.vib_bj_fanyezc_sel,
            R.drawable.vib_bj_kuaisuzc_sel,
            R.drawable.vib_bj_fanyezc_sel,
            R.drawable.vib_bj_shizhongzc_sel,
            R.drawable.vib_bj_xiexlkzc_sel,
            R.drawable.vib_bj_yuanzc_sel,
            R.drawable.vib_bj_zhucifz_sel,
            R.drawable.vib_bj_cachuzc_sel
    };


    /**
     * Passing -1 clears the selection. Both the old row and the row after it are rebound, since
     * that next row's transition button depends on the selection.
     */
    public void setSelectPos(int pos) {
        int oldPos = mSelectPos;
        mSelectPos = pos;
        if (mSelectPos == -1) {
            notifyItemChanged(oldPos);
            if (oldPos != getItemCount() - 1) {
                notifyItemChanged(oldPos + 1);
            }
        } else {
            mediaClipVideoBean = getData().get(mSelectPos);
            // Caps trim-out at the first thumbnail descriptor's trim-out divided by speed, minus
            // one, for use by onRightListener.
            maxTrimout = (long) (mediaClipVideoBean.getSequenceDescs().get(0).trimOut / mediaClipVideoBean.getVideoClip().getSpeed() - 1);
            if (oldPos != -1) {
                notifyItemChanged(oldPos);
                if (oldPos != getItemCount() - 1) {
                    notifyItemChanged(oldPos + 1);
                }
            }
            notifyItemChanged(pos);
            notifyItemChanged(pos + 1);
        }

    }

    @Override
    public void onLeftListener(float x) {
        ViLogUtils.d(TAG, "onLeftListener:" + x);
        isLeftCrop = true;
        // The drag offset in pixels becomes time. For example, x 50 with widthPerSecond 100 gives
        // 0.5 NS_TIME_BASE.
        double aFloat = x / widthPerSecond * ViMediaClipActivity.NS_TIME_BASE;
        if (mediaClipVideoBean != null) {
            NvsVideoClip videoClip = mediaClipVideoBean.getVideoClip();
            double v = videoClip.getTrimIn() + aFloat;
            long l = (long) v;

            if (l <= 0) {
                l = 0;
            }
            // Keeps trim-in at least minTrim before trim-out, after the clamp to zero above.
            l = l >= (videoClip.getTrimOut() - minTrim) ? (videoClip.getTrimOut() - minTrim) : l;
            videoClip.changeTrimInPoint(l, true);

            notifyItemChanged(mSelectPos);
        }
    }

    @Override
    public void onRightListener(float x) {
        ViLogUtils.d(TAG, "onRightListener:" + x);
        isLeftCrop = false;
        double aFloat = x / widthPerSecond * ViMediaClipActivity.NS_TIME_BASE;
        if (mediaClipVideoBean != null) {
            NvsVideoClip videoClip = mediaClipVideoBean.getVideoClip();
            double v = videoClip.getTrimOut() + aFloat;
            long l = (long) v;
            // The minimum-span check runs after the maxTrimout cap, so it wins when the two
            // conflict.
            l = l >= maxTrimout ? maxTrimout : l;
            l = l <= (videoClip.getTrimIn() + minTrim) ? (videoClip.getTrimIn() + minTrim) : l;

            videoClip.changeTrimOutPoint(l, true);
            notifyItemChanged(mSelectPos);
        }
    }


    @Override
    public void onMoveOverListener() {
        ViLogUtils.d(TAG, "onMoveOverListener");
        if (mediaClipVideoBean != null) {
            // Clearing the crop flag makes convert size the row from in and out points again.
            mediaClipVideoBean.setCrop(false);
            mClipActivity.itemStopScroll();
        }
        if (mSelectPos != -1) {
            NvsVideoClip videoClip = mediaClipVideoBean.getVideoClip();
            if (isLeftCrop) {
                MediaClipManager.seekTimeline(mStreamingContext, mTimeline, videoClip.getTrimIn(), 2);

            }
        }

    }

    @Override
    public void onMoveStartListener() {
        if (mediaClipVideoBean != null) {
            // Setting the crop flag makes convert size the row from the trim span while the handle
            // moves.
            mediaClipVideoBean.setCrop(true);
        }
        mClipActivity.itemStartScroll();
    }
}
