/*
 * Lays out music, effect, caption and sticker items as horizontal bars on a time scale. Each bar's
 * left margin and width come from its in and out points scaled by widthPerSecond. The selected
 * row, tracked in mSelectPos, shows two drag handles whose pull callbacks come back to this
 * adapter. Those callbacks turn the pixel slide into timeline time, move the SDK object's in or
 * out point (or, for music, its trim points) and rebind the row so the bar redraws.
 * onMoveStartListener and onMoveOverListener bracket each drag. setWidthPerSecond and setSelectPos
 * must be called before drags can be handled.
 */
package com.telnevia.edit.adapter;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telnevia.edit.R;
import com.telnevia.edit.customize.mediaClip.ViLeftImageView;
import com.telnevia.edit.customize.mediaClip.ViOnPullListener;
import com.telnevia.edit.customize.mediaClip.ViRightImageView;
import com.telnevia.edit.customize.timescale.ViScaleHorizontalScrollView;
import com.telnevia.edit.model.media.ViMediaEffectBean;
import com.telnevia.edit.model.media.ViMediaMusicBean;
import com.telnevia.edit.model.media.ViMediaStickerBean;
import com.telnevia.edit.model.media.ViMediaTextBean;
import com.telnevia.edit.ui.activity.ViMediaClipActivity;
import com.telnevia.edit.utils.ViLogUtils;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineVideoFx;

import java.util.List;

public class ViMediaClipAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> implements ViOnPullListener {
    public static final int TYPE_LEVEL_MUSIC = 0;   //音乐
    public static final int TYPE_LEVEL_EFFECT = 1;   //特效
    public static final int TYPE_LEVEL_TEXT = 2;    //文字
    public static final int TYPE_LEVEL_STICKER = 3;    //贴纸
    public static final int TYPE_LEVEL_EMPTY = 9;

    private static final String TAG = "ViMediaClipAdapter";
    /**
     * -1 means nothing is selected; the field is public, so a direct write skips the rebinding and
     * the maxTrimout update done in setSelectPos.
     */
    public int mSelectPos = -1;
    private double widthPerSecond;      //每秒对应的像素宽度
    private ViScaleHorizontalScrollView mScaleScrollView;
    /**
     * Scratch values for the drag handlers: each step re-reads the current points from the clip
     * object before adding the slide, so every slide is applied to where the edge is now.
     */
    private long newInPoint = 0;        //改变后的入点
    private long newOutPoint = 0;        //改变后的出点
    private long mInPoint = 0;          //原始入点
    private long mOutPoint = 0;         //原始出点
    /**
     * Set only in setSelectPos when a music row becomes selected; onRightListener caps a music
     * trimOut with it.
     */
    private long maxTrimout;            //音乐素材最大的trimOut
    /**
     * Three NS_TIME_BASE units; both drag handlers clamp so a bar never gets shorter than this.
     */
    private long minPoint = (long) (ViMediaClipActivity.NS_TIME_BASE * 3);    //最短时长

    public ViMediaClipAdapter(List<MultiItemEntity> data, ViScaleHorizontalScrollView scrollView) {
        super(data);
        ViLogUtils.d(TAG, "data.size:" + data.size());
        // The four content types share one layout and differ only in the drawables and points
        // chosen per view type in convert; empty rows use their own layout.
        addItemType(TYPE_LEVEL_MUSIC, R.layout.item_media_clip);
        addItemType(TYPE_LEVEL_EFFECT, R.layout.item_media_clip);
        addItemType(TYPE_LEVEL_TEXT, R.layout.item_media_clip);
        addItemType(TYPE_LEVEL_STICKER, R.layout.item_media_clip);
        addItemType(TYPE_LEVEL_EMPTY, R.layout.item_media_empty);
        this.mScaleScrollView = scrollView;
    }

    public double getWidthPerSecond() {
        return widthPerSecond;
    }

    public void setWidthPerSecond(double widthPerSecond) {
        this.widthPerSecond = widthPerSecond;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        // setGone with true makes the handles visible, so only the selected row shows them; other
        // rows also clear the border background, because a recycled view may still carry a
        // previous row's selected border.
        if (mSelectPos == holder.getLayoutPosition()) {
            holder.setGone(R.id.iv_media_left, true).setGone(R.id.iv_media_right, true);

        } else {
            holder.setGone(R.id.iv_media_left, false).setGone(R.id.iv_media_right, false);
            holder.setBackgroundRes(R.id.rl_media_clip, 0);
        }
        LinearLayout linearLayout = holder.getView(R.id.rl_media_clip);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        // TYPE_LEVEL_EMPTY matches no case below, so its in and out points stay 0.
        long inPoint = 0;
        long outPoint = 0;
        switch (holder.getItemViewType()) {
            case TYPE_LEVEL_MUSIC: {
                ViMediaMusicBean mediaMusicBean = (ViMediaMusicBean) item;
                holder.setBackgroundRes(R.id.ll_media_clip, R.drawable.vib_bj_byyljj).
                        setBackgroundRes(R.id.iv_meida_clip, R.drawable.vib_bj_btianjiayinyue).
                        setText(R.id.tv_type_detailed, mediaMusicBean.getName());
                if (mSelectPos == holder.getLayoutPosition()) {
                    holder.setBackgroundRes(R.id.rl_media_clip, R.drawable.shape_edit_music);
                }
                holder.setImageResource(R.id.iv_media_left, R.drawable.vib_bj_yyljja);
                holder.setImageResource(R.id.iv_media_right, R.drawable.vib_bj_yyljjb);
                inPoint = mediaMusicBean.getNvsAudioClip().getInPoint();
                outPoint = mediaMusicBean.getNvsAudioClip().getOutPoint();
            }
            break;
            case TYPE_LEVEL_EFFECT: {

                ViMediaEffectBean mediaEffectBean = (ViMediaEffectBean) item;
                holder.setBackgroundRes(R.id.ll_media_clip, R.drawable.vib_bj_btxljj).
                        setBackgroundRes(R.id.iv_meida_clip, R.drawable.vib_bj_btianjiatexiao).
                        setText(R.id.tv_type_detailed, mediaEffectBean.getName());
                if (mSelectPos == holder.getLayoutPosition()) {
                    holder.setBackgroundRes(R.id.rl_media_clip, R.drawable.shape_edit_effet);
                }
                holder.setImageResource(R.id.iv_media_left, R.drawable.vib_bj_txljja);
                holder.setImageResource(R.id.iv_media_right, R.drawable.vib_bj_txljjb);
                inPoint = mediaEffectBean.getVideoFx().getInPoint();
                outPoint = mediaEffectBean.getVideoFx().getOutPoint();

            }
            break;
            case TYPE_LEVEL_TEXT: {
                ViMediaTextBean textBean = (ViMediaTextBean) item;
                holder.setBackgroundRes(R.id.ll_media_clip, R.drawable.vib_bj_bwzljj).
                        setBackgroundRes(R.id.iv_meida_clip, R.drawable.vib_bj_btianjiawenzi).
                        setText(R.id.tv_type_detailed, textBean.getCaption().getText());
                if (mSelectPos == holder.getLayoutPosition()) {
                    holder.setBackgroundRes(R.id.rl_media_clip, R.drawable.shape_edit_word);
                }
                holder.setImageResource(R.id.iv_media_left, R.drawable.vib_bj_wzljja);
                holder.setImageResource(R.id.iv_media_right, R.drawable.vib_bj_wzljjb);
                inPoint = textBean.getCaption().getInPoint();
                outPoint = textBean.getCaption().getOutPoint();
            }
            break;
            case TYPE_LEVEL_STICKER: {
                ViMediaStickerBean stickerBean = (ViMediaStickerBean) item;
                holder.setBackgroundRes(R.id.ll_media_clip, R.drawable.vib_bj_btzljj).
                        setBackgroundRes(R.id.iv_meida_clip, R.drawable.vib_bj_btianjiatietu).
                        setText(R.id.tv_type_detailed, "贴纸");
                if (mSelectPos == holder.getLayoutPosition()) {
                    holder.setBackgroundRes(R.id.rl_media_clip, R.drawable.shape_edit_sticker);
                }
                holder.setImageResource(R.id.iv_media_left, R.drawable.vib_bj_tzljja);
                holder.setImageResource(R.id.iv_media_right, R.drawable.vib_bj_tzljjb);
                inPoint = stickerBean.getSticker().getInPoint();
                outPoint = stickerBean.getSticker().getOutPoint();
            }
            break;
        }

        ViLeftImageView leftImageView = holder.getView(R.id.iv_media_left);
        ViRightImageView rightImageView = holder.getView(R.id.iv_media_right);
        // Listeners are set on every bind so recycled handle views report to this adapter; the
        // handlers act on mSelectPos, not on the row being bound here.
        leftImageView.setOnPullListener(this);
        rightImageView.setOnPullListener(this);
        //设置时间段的宽度根据时间长度计算
        layoutParams.width = (int) Math.round((getWidthPerSecond() * ((outPoint - inPoint) / ViMediaClipActivity.NS_TIME_BASE)) + 0.5);
        //设置每个项目的margin
        layoutParams.setMargins((int) (getWidthPerSecond() * (inPoint / ViMediaClipActivity.NS_TIME_BASE)), 0, 0, 0);
        // Example for the width and margin above: with widthPerSecond 100, an in point of 3 ×
        // NS_TIME_BASE and an out point of 5 × NS_TIME_BASE, the margin is 300 px and the width is
        // Math.round(200 + 0.5) = 201 px.
        linearLayout.setLayoutParams(layoutParams);
    }

    public void setSelectPos(int position) {
        int lastOption = mSelectPos;
        // Reselecting the current row returns here, so nothing is rebound and maxTrimout is not
        // reread.
        if (position == lastOption) return;
        mSelectPos = position;
        // The music file's length (durtion, in milliseconds) is stored as the upper limit for
        // right-edge drags, so a bar can be shrunk and regrown but never stretched past its song.
        if (mSelectPos != -1 && getData().get(mSelectPos).getItemType() == TYPE_LEVEL_MUSIC) {
            maxTrimout = ((ViMediaMusicBean) getData().get(mSelectPos)).getDurtion() * 1000;
        }
        // Both the old and the new row rebind: the old one loses its handles and border, the new
        // one gains them.
        notifyItemChanged(lastOption);
        notifyItemChanged(position);
    }

    @Override
    public void onLeftListener(float slide) {

        ViLogUtils.e("slide:" + slide);
        // Pixels become timeline time: a slide of 50 px at widthPerSecond 100 gives 0.5 ×
        // NS_TIME_BASE, and a negative slide moves the edge earlier. This needs a nonzero
        // widthPerSecond.
        double slidePixelTime = (slide / widthPerSecond) * ViMediaClipActivity.NS_TIME_BASE;
        // With no selection, the drag is ignored.
        if (mSelectPos != -1) {
            MultiItemEntity item = getData().get(mSelectPos);
            switch (item.getItemType()) {
                case TYPE_LEVEL_EFFECT:
                    NvsTimelineVideoFx videoFx = ((ViMediaEffectBean) getData().get(mSelectPos)).getVideoFx();
                    if (videoFx != null) {
                        mInPoint = videoFx.getInPoint();
                        mOutPoint = videoFx.getOutPoint();
                    }
                    newInPoint = (long) (mInPoint + slidePixelTime);
                    // The in point may not come within minPoint of the out point: with the out
                    // point at 10 units, minPoint 3 and a slide that would put the in point at 8,
                    // it is set to 7.
                    if (mOutPoint - newInPoint <= minPoint) {
                        newInPoint = mOutPoint - minPoint;
                    }
                    videoFx.changeInPoint(newInPoint);
                    break;
                case TYPE_LEVEL_STICKER:
                    NvsTimelineAnimatedSticker sticker = ((ViMediaStickerBean) getData().get(mSelectPos)).getSticker();
                    mInPoint = sticker.getInPoint();
                    mOutPoint = sticker.getOutPoint();
                    newInPoint = (long) (mInPoint + slidePixelTime);
                    if (mOutPoint - newInPoint <= minPoint) {
                        newInPoint = mOutPoint - minPoint;
                    }
                    sticker.changeInPoint(newInPoint);
                    break;
                case TYPE_LEVEL_TEXT:
                    NvsTimelineCaption caption = ((ViMediaTextBean) getData().get(mSelectPos)).getCaption();
                    mInPoint = caption.getInPoint();
                    mOutPoint = caption.getOutPoint();
                    newInPoint = (long) (mInPoint + slidePixelTime);
                    if (mOutPoint - newInPoint <= minPoint) {
                        newInPoint = mOutPoint - minPoint;
                    }
                    caption.changeInPoint(newInPoint);
                    break;
                case TYPE_LEVEL_MUSIC:
                    ViLogUtils.d(TAG, "TYPE_LEVEL_MUSIC");
                    NvsAudioClip audioClip = ((ViMediaMusicBean) getData().get(mSelectPos)).getNvsAudioClip();
                    // For music, the left handle moves trimIn, the start inside the source audio,
                    // not the timeline in point.
                    long trimIn = (long) (audioClip.getTrimIn() + slidePixelTime);

                    // trimIn is kept between 0 and trimOut - minPoint; the upper check runs
                    // second, so it wins when trimOut is below minPoint.
                    if (trimIn <= 0) trimIn = 0;
                    if (trimIn >= (audioClip.getTrimOut() - minPoint)) {
                        trimIn = audioClip.getTrimOut() - minPoint;
                    }
                    ViLogUtils.d(TAG, "getTrimIn before:" + trimIn);
                    audioClip.changeTrimInPoint(trimIn, true);
                    break;
            }
            // The rebind recomputes width and margin from the updated points, so the bar follows
            // the handle.
            notifyItemChanged(mSelectPos);
        }
    }

    @Override
    public void onRightListener(float slide) {
        ViLogUtils.e("slide:" + slide);

        double slidePixelTime = (slide / widthPerSecond) * ViMediaClipActivity.NS_TIME_BASE;
        if (mSelectPos != -1) {
            switch (getData().get(mSelectPos).getItemType()) {
                case TYPE_LEVEL_TEXT:
                    NvsTimelineCaption caption = ((ViMediaTextBean) getData().get(mSelectPos)).getCaption();
                    mOutPoint = caption.getOutPoint();
                    mInPoint = caption.getInPoint();
                    newOutPoint = (long) (mOutPoint + slidePixelTime);
                    // Mirror of the left-edge clamp: with the in point at 2 units and minPoint 3,
                    // a slide that would end the bar at 4 sets the out point to 5.
                    if (newOutPoint - mInPoint <= minPoint) {
                        newOutPoint = mInPoint + minPoint;
                    }
                    caption.changeOutPoint(newOutPoint);
                    break;
                case TYPE_LEVEL_EFFECT:
                    NvsTimelineVideoFx videoFx = ((ViMediaEffectBean) getData().get(mSelectPos)).getVideoFx();
                    if (videoFx != null) {
                        mOutPoint = videoFx.getOutPoint();
                        mInPoint = videoFx.getInPoint();
                    }
                    newOutPoint = (long) (mOutPoint + slidePixelTime);
                    if (newOutPoint - mInPoint <= minPoint) {
                        newOutPoint = mInPoint + minPoint;
                    }
                    videoFx.changeOutPoint(newOutPoint);
                    break;
                case TYPE_LEVEL_STICKER:
                    NvsTimelineAnimatedSticker sticker = ((ViMediaStickerBean) (getData().get(mSelectPos))).getSticker();
                    mOutPoint = sticker.getOutPoint();
                    mInPoint = sticker.getInPoint();
                    newOutPoint = (long) (mOutPoint + slidePixelTime);
                    if (newOutPoint - mInPoint <= minPoint) {
                        newOutPoint = mInPoint + minPoint;
                    }
                    sticker.changeOutPoint(newOutPoint);
                    break;
                case TYPE_LEVEL_MUSIC:
                    // maxTrimout was loaded when this music row was selected through setSelectPos.
                    NvsAudioClip audioClip = ((ViMediaMusicBean) getData().get(mSelectPos)).getNvsAudioClip();
                    //设置音乐的trimOut，用于控制音乐的持续时间
                    long trimOut = (long) (audioClip.getTrimOut() + slidePixelTime);

                    //最大不超过这个音乐素材
                    if (trimOut >= maxTrimout) {
                        trimOut = maxTrimout;
                    }
                    // The floor is checked after the cap, so when maxTrimout is less than trimIn +
                    // minPoint the floor wins: trimIn 8, minPoint 3 and maxTrimout 10 give 11.
                    if (trimOut <= audioClip.getTrimIn() + minPoint) {
                        trimOut = audioClip.getTrimIn() + minPoint;
                    }
                    audioClip.changeTrimOutPoint(trimOut, true);
                    break;
            }
            // As on the left edge, the rebind redraws the bar from the new points.
            notifyItemChanged(mSelectPos);
        }
    }

    @Override
    public void onMoveOverListener() {
        ViLogUtils.e("onMoveOverListener():");
        // This needs a selection, since getData().get(-1) throws; the crop flag set on drag start
        // is cleared here.
        if (getData().get(mSelectPos).getItemType() == TYPE_LEVEL_MUSIC) {
            ((ViMediaMusicBean) getData().get(mSelectPos)).setCrop(false);
        }
        // Reverses onMoveStartListener: the scroll view's scrollable flag goes back on and its
        // move flag off.
        mScaleScrollView.setScrollable(true);
        mScaleScrollView.setMove(false);
    }

    @Override
    public void onMoveStartListener() {

        ViLogUtils.d(TAG, "onMoveStartListener");
        // Music rows carry a crop flag that is true only while a handle is being dragged.
        if (getData().get(mSelectPos).getItemType() == TYPE_LEVEL_MUSIC) {
            ((ViMediaMusicBean) getData().get(mSelectPos)).setCrop(true);
        }
        // For the length of the drag the scroll view is marked not scrollable and moving;
        // onMoveOverListener undoes both.
        mScaleScrollView.setScrollable(false);
        mScaleScrollView.setMove(true);
    }
}
