/*
 * Builds a music-driven montage from videos the user picks and lets them preview, caption and
 * export it. After ViSelectVideoActivity returns files, addVideoClip fills one video track with a
 * random slice of a random file for each rhythm segment of the chosen music, and lays the music on
 * one audio track. A horizontal thumbnail strip, one item per clip, is kept index-aligned with the
 * track through mClipList. Scrolling the strip seeks the timeline, and playback callbacks scroll
 * the strip, with isPlayingOrScrolling keeping the two from feeding each other. compileVideo
 * writes the timeline to an mp4 plus a still frame, and the compile callbacks finish or discard
 * those files.
 */
package com.telnevia.edit.ui.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.ViMusicSmartAdapter;
import com.telnevia.edit.adapter.ViSmartClipAdapter;
import com.telnevia.edit.base.ViMediaBaseActivity;
import com.telnevia.edit.customize.ViMatrixProgressBar;
import com.telnevia.edit.customize.ViNoScrollLinearLayoutManager;
import com.telnevia.edit.dvconfig.ViGlobal;
import com.telnevia.edit.event.ViAlbumEvent;
import com.telnevia.edit.model.ViSmartClipBean;
import com.telnevia.edit.model.ViSmartMusicBean;
import com.telnevia.edit.model.album.ViAlbumFile;
import com.telnevia.edit.model.media.ViMediaSmartClipBean;
import com.telnevia.edit.mssdk.DrawRect;
import com.telnevia.edit.mssdk.EditDialogFragment;
import com.telnevia.edit.mssdk.LiveWindow;
import com.telnevia.edit.mssdk.MediaClipManager;
import com.telnevia.edit.utils.ViFileInfo;
import com.telnevia.edit.utils.ViFileUtils;
import com.telnevia.edit.utils.ViLogUtils;
import com.telnevia.edit.utils.ViShareFile;
import com.telnevia.edit.utils.ViTimeUtils;
import com.telnevia.edit.utils.ViToastUtils;
import com.telnevia.edit.utils.ViUIUtils;
import com.google.gson.Gson;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：智能成片
 */
public class ViSmartMediaActivity extends ViMediaBaseActivity implements NvsStreamingContext.PlaybackCallback, NvsStreamingContext.PlaybackCallback2, NvsStreamingContext.CompileCallback, NvsStreamingContext.StreamingEngineCallback, View.OnClickListener, DrawRect.OnTouchListener, DrawRect.OnAlignClickListener {

    private static final String TAG = "ViSmartMediaActivity";

    /**
     * Pixel count of a 3840 by 2160 frame, 8,294,400; compressionWidth halves both output sides
     * when the largest selected media has more pixels than this.
     */
    private static final int RES_4K = 3840 * 2160;
    /**
     * Request code for ViSelectVideoActivity; onActivityResult reads the picked files as a
     * parcelable list under the "datas" extra.
     */
    public static final int REQUEST_CODE_CHOOSE = 23;
    private TextView mTvAddMediafile, mTvClipTime; //添加媒体
    private ImageView mIvHelp, mIvShare, mIvBack;
    private LiveWindow mLiveWindow;
    private RelativeLayout mRlTitleBar, mRootMediaInit, mRootGenerateFile, mRootLivewindow;
    private RecyclerView mRecyclerviewMusic, mClipRecyclerview;
    private NvsStreamingContext mStreamingContext;
    private NvsTimeline m_timeline;

    private TextView mTvGeneratePrompt, mTvGenerateCancle, mTvShape, mTvContinueEditing, mTvOk;
    private ViMatrixProgressBar mPbGenerate;
    private ImageView mIvGenerateIcon, mIvDelete;
    private View mViewBgNull;
    private HorizontalScrollView mScrollView;
    private ImageView mIvVolume, mIvPaly, mIvRenew, mIvAddSticker, mIvAddEffect, mIvItemDelete;
    /**
     * Both tracks belong to m_timeline and are replaced whenever initTimeline builds a new
     * timeline, so they are only valid for the current one.
     */
    private NvsVideoTrack mVideoTrack;
    private NvsAudioTrack mAudioTrack;
    /**
     * Holds one entry per clip on mVideoTrack, in the same order; scrolling, playback and clip
     * editing index both with the same number, so every change to the track must be mirrored here.
     */
    private List<ViMediaSmartClipBean> mClipList;


    /**
     * Set by compileVideo and read later by the share and delete buttons and by the compile
     * callbacks, which delete both files when the export was cancelled.
     */
    private String m_compilePath, mIconPath; //生成文件的路径
    private ViMusicSmartAdapter mMusicAdapter;
    private ViSmartClipAdapter mClipAdapter;
    /**
     * Current timeline position in microseconds, as last set by scrolling, playback or a rebuild;
     * showTextEditBox only acts while it is 0.
     */
    private long timeStamp = 0;


    private LinearLayout mRootEditControl, mRootComplete;
    private DrawRect mDrawRectView;
    private NvsTimelineCaption mCaption;
    /**
     * Microseconds per second: timeline positions divide by it to give seconds, so 2,500,000 is
     * shown as "2.50".
     */
    public static double NS_TIME_BASE = 1000000.0;
    /**
     * Set by the cancel button during export; the compile callbacks check it when the export ends.
     */
    private boolean isCancel;
    /**
     * Tracks the mute toggle on the volume button and selects which icon it shows.
     */
    private boolean isMute;
    private List<ViAlbumFile> mPathList; //选取的文件列表
    /**
     * Upper bound for the random file pick in addVideoClip; when it is 0 that method stops right
     * after loading the music.
     */
    private int mPathTotle; //文件总数
    /**
     * Output size of the timeline; stays 1280 by 720 until compressionWidth derives it from the
     * selected media.
     */
    private int compileWidth = 1280;
    private int compileHeight = 720;
    private static final int TIME = 60 * 1000;
    /**
     * Width in pixels given to every clip in the strip, whatever the clip's duration; set from 120
     * dp in initData.
     */
    private int perClipWidth;
    /**
     * Index into mMusicList of the track currently used for both the music and the rhythm points.
     */
    private int mSelectMusicPosition;
    List<ViSmartMusicBean.MusicFileArrayBean> mMusicList;
    /**
     * True while playback runs; the scroll listener returns early while it is set.
     */
    private boolean isPlayingOrScrolling = false;
    /**
     * Timeline duration in seconds, refreshed by resetUIState; compileVideo treats 0 as an empty
     * timeline.
     */
    private double totalClipSecond;
    /**
     * Index of the highlighted clip, shared by the strip, playback tracking and updataVideoClip,
     * which replaces the clip at this index.
     */
    private int mSelectClip;
    /**
     * Request code for ViSelectClipActivity, which returns an edited ViSmartClipBean under the
     * "bean" extra.
     */
    private static final int REQUEST_SELECT_CLIP = 100;


    @Override
    protected int getContentView() {

        // The streaming context is created here; initTimeline, reached from initView, needs it to
        // be non-null.
        mStreamingContext = NvsStreamingContext.init(this, MediaClipManager.getAuthiorString(), 1);
        return R.layout.ac_smart_meida;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initView() {
        // Order matters: views must be found before initData builds adapters and the timeline, and
        // initListener attaches to adapters that initData creates.
        super.initView();
        findView();
        initData();
        initListener();
    }

    private void findView() {
        mIvBack = findViewById(R.id.iv_back);
        mIvHelp = findViewById(R.id.iv_help);
        mIvShare = findViewById(R.id.iv_share);
        mRlTitleBar = findViewById(R.id.rl_title_bar);
        mLiveWindow = findViewById(R.id.livewindow);
        mRootLivewindow = findViewById(R.id.root_livewindow);
        mRootMediaInit = findViewById(R.id.root_media_init);
        mClipRecyclerview = findViewById(R.id.recyclerview_clip);
        mIvAddSticker = findViewById(R.id.iv_add_text);
        mIvAddEffect = findViewById(R.id.iv_add_effect);
        mIvPaly = findViewById(R.id.iv_paly);
        mIvRenew = findViewById(R.id.iv_renew);
        mIvItemDelete = findViewById(R.id.iv_item_delete);
        mRootEditControl = findViewById(R.id.root_edit_control);
        mRecyclerviewMusic = findViewById(R.id.recyclerview_music);
        mDrawRectView = findViewById(R.id.draw_rect_view);
        mViewBgNull = findViewById(R.id.view_bg_null);
        mTvAddMediafile = findViewById(R.id.tv_add_mediafile);
        mTvClipTime = findViewById(R.id.tv_clip_time);
        mScrollView = findViewById(R.id.scrollView);
        mIvVolume = findViewById(R.id.iv_volume);
        mIvVolume.setOnClickListener(this);

        mIvBack.setOnClickListener(this);
        mTvAddMediafile.setOnClickListener(this);
        mIvPaly.setOnClickListener(this);
        mIvRenew.setOnClickListener(this);
        mIvAddSticker.setOnClickListener(this);
        mIvShare.setOnClickListener(this);

        mRootGenerateFile = findViewById(R.id.root_generate_file);
        mIvGenerateIcon = findViewById(R.id.iv_generate_icon);
        mPbGenerate = findViewById(R.id.pb_generate);
        mTvGeneratePrompt = findViewById(R.id.tv_generate_prompt);
        mTvGenerateCancle = findViewById(R.id.tv_generate_cancle);
        mRootComplete = findViewById(R.id.root_complete);
        mTvShape = findViewById(R.id.tv_shape);
        mTvOk = findViewById(R.id.tv_ok);
        mIvDelete = findViewById(R.id.iv_delete);
        mTvContinueEditing = findViewById(R.id.tv_continue_editing);

    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Dispatches every click registered to this activity by view id.
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_share) {
            // The progress panel is made visible first; compileVideo then sets which of its inner
            // parts show.
            mRootGenerateFile.setVisibility(View.VISIBLE);
            compileVideo();
        } else if (id == R.id.tv_add_mediafile) {//选取媒体文件
            startSelectVideos();
        } else if (id == R.id.view_bg_null) {
        } else if (id == R.id.iv_add_text) {
            // The caption button toggles: it adds one caption when none exists, otherwise it
            // removes it and clears the reference so the next click adds a new one.
            if (mCaption == null) {
                addCaption(getResources().getString(R.string.vi_tv_caption));
            } else {
                deleteCaption();
                mCaption = null;
            }
        } else if (id == R.id.iv_paly) {//播放
            playVideo();
        } else if (id == R.id.iv_renew) {//刷新
            // Re-randomises all clips with the same files and music.
            addVideoClip();
        } else if (id == R.id.tv_generate_cancle) {
            mRootGenerateFile.setVisibility(View.GONE);
            // Cancelling only hides the panel and raises the flag; the output files are removed in
            // onCompileFinished or onCompileFailed.
            isCancel = true;
        } else if (id == R.id.iv_copy) {
        } else if (id == R.id.tv_ok) {
            finish();
        } else if (id == R.id.iv_delete) {
            // Deletes the exported video and, when one was written, its still-frame file.
            ViFileUtils.deleteSingFile(m_compilePath, this);
            if (mIconPath != null) {
                ViFileUtils.deleteSingFile(mIconPath, this);
            }
        } else if (id == R.id.tv_continue_editing) {
            mRootGenerateFile.setVisibility(View.GONE);
        } else if (id == R.id.tv_shape) {
            // Shares the exported video through ViShareFile.
            ViShareFile.shareImage(this, m_compilePath);
        } else if (id == R.id.iv_volume) {//音量管理
            // Only clips on the track at the moment of the click have their gain changed; isMute
            // and the icon record the toggled state.
            int videoTrackCount = mVideoTrack.getClipCount();
            if (isMute) {
                isMute = false;
                mIvVolume.setImageResource(R.drawable.vib_bj_yinyueyl);
                for (int i = 0; i < videoTrackCount; i++) {
                    // Unmuting restores every clip's gain to 1.0, the normal level.
                    mVideoTrack.getClipByIndex(i).setVolumeGain(1.0f, 1.0f);
                }
            } else {
                // Muting sets both gain channels of each current clip to zero.
                isMute = true;
                mIvVolume.setImageResource(R.drawable.vib_bj_yinyuejyl);
                for (int i = 0; i < videoTrackCount; i++) {
                    mVideoTrack.getClipByIndex(i).setVolumeGain(0.0f, 0.0f);
                }
            }
        }
    }

    private void initData() {
        isCancel = false;
        isMute = false;
        // Converts 120 dp to pixels for the current screen, for example 360 px at a density of 3.
        perClipWidth = ViUIUtils.dip2px(this, 120);
        mSelectMusicPosition = 0;
        timeStamp = 0;
        totalClipSecond = 0;
        mSelectClip = 0;
        mClipList = new ArrayList<>();
        Gson gson = new Gson();
        try {
            InputStreamReader inputReader = new InputStreamReader(getAssets().open("music/info.json"));
            ViSmartMusicBean bean = gson.fromJson(inputReader, ViSmartMusicBean.class);
            mMusicList = bean.getMusicFileArray();
            inputReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Turns off the change cross-fade so that selection updates redraw the item in place.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerviewMusic.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        // The export folder path is set up once and shared through ViGlobal.
        if (ViGlobal.compileDataPath == null) {
            ViGlobal.initCompileDataPath(this);
        }
        mMusicAdapter = new ViMusicSmartAdapter(mMusicList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerviewMusic.setLayoutManager(linearLayoutManager);
        mRecyclerviewMusic.setAdapter(mMusicAdapter);

        ViNoScrollLinearLayoutManager manager = new ViNoScrollLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Scrolling stays enabled here; the strip's position is driven by the outer
        // HorizontalScrollView.
        manager.setScrollEnabled(true);
        mClipRecyclerview.setLayoutManager(manager);
        mClipAdapter = new ViSmartClipAdapter(this, mClipList);
        mClipRecyclerview.setAdapter(mClipAdapter);
        SimpleItemAnimator clipAnimator = (SimpleItemAnimator) mClipRecyclerview.getItemAnimator();
        clipAnimator.setSupportsChangeAnimations(false);

        // Builds a default 1280 by 720 timeline so the tracks exist before any file is chosen,
        // then shows the empty add-media layout.
        initTimeline(compileWidth, compileHeight);
        changeAddMediaLayout(false);//默认添加视频布局
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initListener() {
        mMusicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the already selected music does nothing, so the clips are not
                // re-randomised.
                if (mSelectMusicPosition == position) return;
                mMusicAdapter.setSelectPos(position);
                mSelectMusicPosition = position;
                // Rebuilds every clip because the new music brings a different set of rhythm
                // segments.
                addVideoClip();
            }
        });
        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int x, int y, int i2, int i3) {
                // During playback onPlaybackTimelinePosition scrolls this view itself; returning
                // here keeps that scroll from seeking the timeline again.
                if (isPlayingOrScrolling)
                    return;
                //根据滚动条位置计算当前所在的ClipIndex

                int clipIndex = (int) Math.floor(x / perClipWidth);
                // The index is the scroll offset divided by the fixed clip width, for example x =
                // 500 with 360 px clips gives clip 1; offsets past the last clip, in the trailing
                // padding, are ignored.
                if (clipIndex >= mClipList.size())
                    return;

                ViLogUtils.d(TAG, "index:" + clipIndex);
                double pixelPerMicrosecond = mClipList.get(clipIndex).getPixelPerMicrosecond();
                // The pixels into the clip are converted back to time: 500 minus 360 gives 140 px,
                // and at 0.00018 px per microsecond that is about 777,778 microseconds after clip
                // 1's in point.
                timeStamp = (long) (mClipList.get(clipIndex).getVideoClip().getInPoint() + (x - perClipWidth * clipIndex) / pixelPerMicrosecond);
                // Shows the position and total length in seconds with two decimals, such as
                // "2.50/12.40".
                mTvClipTime.setText(String.format("%.2f", timeStamp / NS_TIME_BASE) + "/" + String.format("%.2f", totalClipSecond));
                // The adapter is only told about a change of clip, not about every scroll step.
                if (clipIndex != mSelectClip) {
                    mSelectClip = clipIndex;
                    mClipAdapter.setSelectPos(clipIndex);
                }
                //调整视频位置
                MediaClipManager.seekTimeline(mStreamingContext, m_timeline, timeStamp, NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
                //修改字幕位置
                showTextEditBox();
            }
        });

        mClipAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Stores the index so that updataVideoClip replaces this same slot when the clip
                // editor returns.
                mSelectClip = position;
                NvsVideoClip clipByIndex = mVideoTrack.getClipByIndex(position);
                long trimIn = clipByIndex.getTrimIn();
                long trimOut = clipByIndex.getTrimOut();
                String path = clipByIndex.getFilePath();
                // Passes the clip's current file and trim range to the editor screen.
                ViSmartClipBean clipBean = new ViSmartClipBean(path, trimIn, trimOut);
                Intent intent = new Intent(ViSmartMediaActivity.this, ViSelectClipActivity.class);
                intent.putExtra("bean", clipBean);
                startActivityForResult(intent, REQUEST_SELECT_CLIP);
            }
        });

        mDrawRectView.SetOnTouchListener(this);
        mDrawRectView.SetOnAlignClickListener(this);

        mTvGenerateCancle.setOnClickListener(this);
        mTvShape.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);
        mTvContinueEditing.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored; otherwise the new file list replaces the old one.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {// 选取文件
            if (data == null)
                return;
            mPathList = data.getParcelableArrayListExtra("datas");
            // compressionWidth must run before initTimeline so that the new timeline uses the size
            // derived from the picked media.
            compressionWidth();
            mPathTotle = mPathList.size();
            // A fresh timeline drops the previous clips, music and caption before the clips are
            // rebuilt.
            initTimeline(compileWidth, compileHeight);
            addVideoClip();
        } else if (requestCode == REQUEST_SELECT_CLIP && resultCode == RESULT_OK) { //片段属性修改回调
            ViSmartClipBean bean = data.getParcelableExtra("bean");
            // Replaces the clip at mSelectClip with the edited file and trim range.
            updataVideoClip(bean);
        }
    }


    /**
     * 添加视频片段
     */
    private void addVideoClip() {
        // The video clips, the music clip at index 0 and mClipList are cleared together so the
        // list stays aligned with the track.
        mVideoTrack.removeAllClips();
        mAudioTrack.removeClip(0, false); //删除原来的的音乐
        mClipList.clear();
        // The selected music supplies both the audio file and the rhythm segments that decide clip
        // count and clip lengths.
        ViSmartMusicBean.MusicFileArrayBean musicFileArrayBean = mMusicList.get(mSelectMusicPosition);
        String url = musicFileArrayBean.getURL();
        mAudioTrack.appendClip(url);//添加音乐

        List<ViSmartMusicBean.MusicFileArrayBean.RhythmPointBean> pointBeans = musicFileArrayBean.getRhythmPoint();
        int size = pointBeans.size();

        Random rand = new Random();
        // With no selected files only the music is added and the layout is left unchanged.
        if (mPathTotle == 0)
            return;
        // Each rhythm segment gets one clip from a randomly chosen file; files are drawn with
        // replacement, so one file may appear several times and another not at all.
        for (int i = 0; i < size; i++) {
            int itemPosition = rand.nextInt(mPathTotle);
            String videoPath = mPathList.get(itemPosition).getPath();
            ViSmartMusicBean.MusicFileArrayBean.RhythmPointBean pointBean = pointBeans.get(i);
            NvsVideoClip videoClip = mVideoTrack.appendClip(videoPath);

            long beginPoint = pointBean.getBeginPoint();
            long endPoint = pointBean.getEndPoint();
            long perTotalLength = (endPoint - beginPoint);

            // The file length is multiplied by 1000 to match the microsecond values of the rhythm
            // points.
            long localVideoTime = ViFileInfo.getLocalVideoTime(videoPath, this) * 1000L;
            // The slack is how far the slice can start: a 10,000,000 microsecond video and a
            // 2,000,000 segment give 8,000,000; a video shorter than the segment gives 0.
            long videoTrimLength = Math.max(0, localVideoTime - perTotalLength);
            float randValue = rand.nextFloat();
            // A random fraction of the slack picks the start, for example 0.25 times 8,000,000
            // gives trim in 2,000,000 and trim out 4,000,000; with zero slack the slice starts at
            // 0.
            long trimIn = (long) (videoTrimLength * randValue);
            long trimOut = trimIn + perTotalLength;

            // Trim in is moved before trim out, so the out point is applied to a clip that already
            // starts at trimIn.
            videoClip.changeTrimInPoint(trimIn, true);
            videoClip.changeTrimOutPoint(trimOut, true);
            videoClip.setSourceBackgroundMode(1);

            // One thumbnail descriptor per clip, placed from 0 to the clip's length, so each strip
            // item shows only its own slice.
            ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> sequenceDescs = new ArrayList<>();
            NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc thumbnailSequenceDesc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
            thumbnailSequenceDesc.mediaFilePath = videoPath;
            thumbnailSequenceDesc.trimIn = trimIn;
            thumbnailSequenceDesc.trimOut = trimOut;
            thumbnailSequenceDesc.inPoint = 0;
            thumbnailSequenceDesc.outPoint = videoClip.getOutPoint() - videoClip.getInPoint();
            thumbnailSequenceDesc.stillImageHint = false;
            sequenceDescs.add(thumbnailSequenceDesc);

            // Scale that fits the segment into one clip width: 360 px over a 2,000,000 microsecond
            // segment is 0.00018 px per microsecond; scrolling and playback tracking both rely on
            // it.
            Double pixelPerMicrosecond = (double) perClipWidth / perTotalLength;
            ViMediaSmartClipBean clipBean = new ViMediaSmartClipBean();
            clipBean.setVideoClip(videoClip);
            clipBean.setPixelPerMicrosecond(pixelPerMicrosecond);
            clipBean.setSequenceDescs(sequenceDescs);
            mClipList.add(clipBean);
        }
        mClipAdapter.setNewData(mClipList);
        int videoTrackCount = mVideoTrack.getClipCount();
        // Runs after all appends, so every clip index on the track already exists.
        for (int i = 0; i < videoTrackCount; i++) {
            mVideoTrack.setBuiltinTransition(i, ""); //不设置片段间转场
        }
        // Resetting to 0 before resetUIState makes the time text start at 0.00 and lets
        // showTextEditBox refresh the caption box.
        timeStamp = 0;
        changeAddMediaLayout(true);
        resetUIState();
        ViewGroup.LayoutParams clipParams = mClipRecyclerview.getLayoutParams();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clipParams;
        // The strip is as wide as all clips plus four more clip widths of trailing space, so 6
        // clips at 360 px give 3,600 px.
        params.width = perClipWidth * mClipList.size() + 4 * perClipWidth;
        mClipRecyclerview.setLayoutParams(params);
        // Scrolls back to the first clip and seeks to the start so the view and the preview agree.
        mScrollView.smoothScrollTo(0, 0);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, 0, NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
    }

    /**
     * 功能：更新片段
     *
     * @param clipBean
     */
    private void updataVideoClip(ViSmartClipBean clipBean) {
        // The track and mClipList lose the same index, then both receive the new clip at that
        // index, keeping them aligned.
        mVideoTrack.removeClip(mSelectClip, false);
        mClipList.remove(mSelectClip);
        String path = clipBean.getPath();
        long trimIn = clipBean.getTrimIn();
        long trimOut = clipBean.getTrimOut();
        // The new clip's length comes from the edited trim range, and its pixel scale is
        // recomputed so it still fills one clip width.
        long perTotalLength = (trimOut - trimIn);
        NvsVideoClip videoClip = mVideoTrack.insertClip(path, mSelectClip);
        videoClip.changeTrimInPoint(trimIn, true);
        videoClip.changeTrimOutPoint(trimOut, true);
        // The replacement clip gets zero gain on both channels, whatever isMute says.
        videoClip.setVolumeGain(0.0f, 0.0f);
        videoClip.setSourceBackgroundMode(1);

        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> sequenceDescs = new ArrayList<>();
        NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc thumbnailSequenceDesc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
        thumbnailSequenceDesc.mediaFilePath = path;
        thumbnailSequenceDesc.trimIn = trimIn;
        thumbnailSequenceDesc.trimOut = trimOut;
        thumbnailSequenceDesc.inPoint = 0;
        thumbnailSequenceDesc.outPoint = videoClip.getOutPoint() - videoClip.getInPoint();
        thumbnailSequenceDesc.stillImageHint = false;
        sequenceDescs.add(thumbnailSequenceDesc);

        Double pixelPerMicrosecond = (double) perClipWidth / perTotalLength;
        ViMediaSmartClipBean clipModel = new ViMediaSmartClipBean();
        clipModel.setVideoClip(videoClip);
        clipModel.setPixelPerMicrosecond(pixelPerMicrosecond);
        clipModel.setSequenceDescs(sequenceDescs);
        // Puts the model back at the original position before the adapter is refreshed.
        mClipList.add(mSelectClip, clipModel);
        mClipAdapter.setNewData(mClipList);

    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // The play button toggles: it starts playback unless the engine already reports playback,
        // in which case it stops it.
        int engineState = MediaClipManager.getCurrentEngineState(mStreamingContext);
        if (engineState != NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            // Playback resumes from the current position and runs to the end of the timeline.
            long startTime = mStreamingContext.getTimelineCurrentPosition(m_timeline);
            ViLogUtils.d(TAG, "startTime:" + startTime + "m_timeline.getDuration():" + m_timeline.getDuration());
            mStreamingContext.playbackTimeline(m_timeline, startTime, m_timeline.getDuration(), 1, true, 0);
            MediaClipManager.hideDrawRect(mDrawRectView);
            mIvPaly.setImageResource(R.drawable.vib_bj_spzanting);
            // Raising the flag keeps the scroll listener from seeking while playback drives the
            // strip.
            isPlayingOrScrolling = true;
        } else {
            isPlayingOrScrolling = false;
            mIvPaly.setImageResource(R.drawable.vib_bj_spbofang);
            MediaClipManager.stopEngine(mStreamingContext);
        }

    }

    /**
     * 创建时间线
     */
    private void initTimeline(int compileWidth, int compileHeight) {

        ViLogUtils.d(TAG, "imageHeight:" + compileHeight + "imageWidth:" + compileWidth);
        // The previous timeline is removed first; its caption went with it, so the reference is
        // cleared.
        if (m_timeline != null) {
            ViLogUtils.d(TAG, "removeTimeline");
            mStreamingContext.removeTimeline(m_timeline);
            mCaption = null;
        }
        NvsVideoResolution resolution = new NvsVideoResolution();
        resolution.imageWidth = compileWidth;
        resolution.imageHeight = compileHeight;
        resolution.imagePAR = new NvsRational(1, 1);
        // The timeline runs at 25 frames per second with square pixels and 44,100 Hz stereo audio.
        NvsRational rational = new NvsRational(25, 1);
        NvsAudioResolution audioResolution = new NvsAudioResolution();
        audioResolution.sampleRate = 44100;
        audioResolution.channelCount = 2;
        m_timeline = mStreamingContext.createTimeline(resolution, rational, audioResolution);
        // When creation fails the method returns before connecting the preview or appending
        // tracks.
        if (m_timeline == null) {
            ViLogUtils.d(TAG, "创建timeline失败");
            return;
        }
        // Binds the preview window to the new timeline so that seeks and playback render there.
        mStreamingContext.connectTimelineWithLiveWindow(m_timeline, mLiveWindow);

        //设置编辑引擎状态监听接口
        mStreamingContext.setStreamingEngineCallback(this);

        // One video and one audio track are added; the rest of the activity works only on these
        // two.
        mVideoTrack = m_timeline.appendVideoTrack();
        mAudioTrack = m_timeline.appendAudioTrack();
        mLiveWindow.setFillMode(1);
    }

    @Override
    protected void onResume() {
        // The compile and playback callbacks are registered again on every resume.
        mStreamingContext.setCompileCallback(this);
        mStreamingContext.setPlaybackCallback(this);
        mStreamingContext.setPlaybackCallback2(this);
        super.onResume();
    }

    @Override
    public void onPlaybackStopped(final NvsTimeline timeline) {
        // Clears the playback flag so scrolling seeks again, and restores the play icon.
        isPlayingOrScrolling = false;
        mIvPaly.setImageResource(R.drawable.vib_bj_spbofang);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the timeline and drops the context after the base class has finished its own
        // teardown.
        destroy_2();
    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline timeline) {

    }

    /**
     * 停止编辑引擎
     */
    private void stopEngine() {
        if (mStreamingContext != null)
            mStreamingContext.stop();
    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline timeline) {

    }

    @Override
    public void onPlaybackEOF(NvsTimeline timeline) {
        // At the end of playback the UI time is recomputed and the preview is sent back to the
        // start.
        resetUIState();
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long stamp) {
        // The clip under the play head decides which strip item is highlighted.
        timeStamp = stamp;
        NvsVideoClip clip = mVideoTrack.getClipByTimelinePosition(stamp);
        int clipIndex = clip.getIndex();
        if (clipIndex != mSelectClip) {
            mSelectClip = clipIndex;
            mClipAdapter.setSelectPos(mSelectClip);
        }
        long inPoint = clip.getInPoint();
        double pixelPerMicrosecond = mClipList.get(clipIndex).getPixelPerMicrosecond();
        double offset = pixelPerMicrosecond * (stamp - inPoint);
        // The strip follows playback: clip 2 at 360 px, one second into the clip at 0.00018 px per
        // microsecond, scrolls to 720 plus 180, which is 900 px.
        int x = (int) (perClipWidth * clipIndex + offset);
        mScrollView.smoothScrollTo(x, 0);
        mTvClipTime.setText(String.format("%.2f", timeStamp / NS_TIME_BASE) + "/" + String.format("%.2f", totalClipSecond));
    }

    public void resetUIState() {
        // Converts the duration to seconds, for example 12,400,000 microseconds to 12.40.
        totalClipSecond = m_timeline.getDuration() / NS_TIME_BASE;
        mTvClipTime.setText(String.format("%.2f", timeStamp / NS_TIME_BASE) + "/" + String.format("%.2f", totalClipSecond));
        ViLogUtils.d(TAG, "totalClipSecond:" + totalClipSecond);
        // Always seeks to the start, whatever timeStamp holds.
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, 0, NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        showTextEditBox();
    }

    //改变添加媒体布局
    private void changeAddMediaLayout(boolean isHasClip) {
        // True shows the preview and time text and hides the empty add-media views; false does the
        // reverse.
        if (isHasClip) {
            mViewBgNull.setVisibility(View.GONE);
            mTvAddMediafile.setVisibility(View.GONE);
            mRootMediaInit.setVisibility(View.GONE);
            mRootLivewindow.setVisibility(View.VISIBLE);
            mTvClipTime.setVisibility(View.VISIBLE);
        } else {
            mViewBgNull.setVisibility(View.VISIBLE);
            mTvAddMediafile.setVisibility(View.VISIBLE);
            mRootMediaInit.setVisibility(View.VISIBLE);
            mRootLivewindow.setVisibility(View.GONE);
            mTvClipTime.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCompileProgress(final NvsTimeline timeline, final int progress) {
        // Progress from the engine is passed straight to the progress bar.
        mPbGenerate.setProgress(progress);
    }

    @Override
    public void onCompileFinished(NvsTimeline timeline) {

        // A cancelled export ends by deleting both output files instead of showing the result.
        if (isCancel) {
            ViFileUtils.deleteSingFile(m_compilePath, this);
            if (mIconPath != null) {
                ViFileUtils.deleteSingFile(mIconPath, this);
            }
        } else {
            ViToastUtils.showToast(this, getString(R.string.vi_toast_generate_success));
            File file = new File(m_compilePath);
            // Asks the media scanner to index the new video so other apps can find it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);
            mRootComplete.setVisibility(View.VISIBLE);
            mTvGeneratePrompt.setVisibility(View.GONE);
            mPbGenerate.setVisibility(View.GONE);
            // After a 500 ms delay an album event is posted on EventBus for subscribers elsewhere.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ViAlbumEvent(0));
                }
            }, 500);
        }
    }

    @Override
    public void onCompileFailed(NvsTimeline timeline) {
        ViLogUtils.d(TAG, "onCompileFailed");
        ViToastUtils.showToast(this, getString(R.string.vi_toast_generate_error));
        // On failure the files are deleted only if the user had cancelled; the panel is hidden
        // either way.
        if (isCancel) {
            ViFileUtils.deleteSingFile(m_compilePath, this);
            if (mIconPath != null) {
                ViFileUtils.deleteSingFile(mIconPath, this);
            }
        }
        mRootGenerateFile.setVisibility(View.GONE);
    }

    @Override
    public void onStreamingEngineStateChanged(int state) {

    }

    @Override
    public void onDrag(PointF prePoint, PointF curPointF) {
        // Both touch points are mapped into the timeline's canonical space so the caption moves by
        // the same distance as the finger.
        PointF prevPointInCanonical = mLiveWindow.mapViewToCanonical(prePoint);
        PointF curPointInCanonical = mLiveWindow.mapViewToCanonical(curPointF);

        PointF offset = new PointF(curPointInCanonical.x - prevPointInCanonical.x, curPointInCanonical.y - prevPointInCanonical.y);
        // Requires a caption to exist; the draw rectangle is then redrawn around its new position.
        mCaption.translateCaption(offset);
        MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
    }


    @Override
    public void onScaleAndRotate(float k, PointF anchorPointF, float rotation) {
        // Scales around the touch anchor mapped to canonical space and rotates, then seeks to the
        // current position so the preview redraws.
        PointF anchorPointInCanonical = mLiveWindow.mapViewToCanonical(anchorPointF);
        mCaption.scaleCaption(k, anchorPointInCanonical);
        mCaption.rotateCaption(rotation);
        MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
    }

    @Override
    public void onAlignClick() {
    }

    @Override
    public void onDel() {
        // Removes the caption and clears the reference so the caption button adds a new one next
        // time.
        deleteCaption();
        mCaption = null;
    }

    @Override
    public void onTouchDown(PointF touchPoint) {
        // A touch on the preview tries to pick a caption at that point.
        selectCaption(touchPoint);
    }

    @Override
    public void onClick() {
        // A click on the caption box opens the text editor.
        inputCaption();
    }

    /**
     * 选取视频文件
     */
    private void startSelectVideos() {
        // The result comes back in onActivityResult under REQUEST_CODE_CHOOSE.
        Intent intent = new Intent(this, ViSelectVideoActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE);

    }

    //释放
    private void destroy_2() {
        // Clears the context reference after removing the timeline.
        if (mStreamingContext != null) {
            mStreamingContext.removeTimeline(m_timeline);
            mStreamingContext = null;
        }

    }

    /**
     * 添加字幕
     */
    private void addCaption(String caption) {
        // Captions last five seconds, 5,000,000 microseconds, but are cut to the timeline length,
        // so a 3,200,000 timeline gives a caption from 0 to 3,200,000.
        long duration = (long) (NS_TIME_BASE * 5);
        long timelineDuration = m_timeline.getDuration();
        long currentTimeStamp = 0;

        if (duration + currentTimeStamp > timelineDuration)
            duration = timelineDuration - currentTimeStamp;

        // The caption always starts at 0, matching currentTimeStamp.
        mCaption = m_timeline.addCaption(caption, 0, duration, null);

        // The draw rectangle is fitted to the new caption, and a seek at the current position
        // shows it in the preview.
        MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
        MediaClipManager.changeCaptionViewVisible(mDrawRectView, mCaption, m_timeline, mStreamingContext);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
    }

    //编辑字幕
    private void inputCaption() {
        // Opens a text dialog seeded with the current caption's text; a caption must exist when
        // this runs.
        EditDialogFragment editDialogFragment = EditDialogFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        editDialogFragment.show(transaction, "editDialogFragment");
        editDialogFragment.setEditText(mCaption.getText());
        editDialogFragment.setListener(new EditDialogFragment.CommonReminderResultListener() {
            @Override
            public void onCommonMessageResult(boolean confirm) {
                // A dismissed dialog leaves the caption unchanged; on confirm the text is applied
                // and the box and preview refreshed.
                if (!confirm)
                    return;

                String trim = editDialogFragment.getUserInputText();
                mCaption.setText(trim);

                MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
                MediaClipManager.changeCaptionViewVisible(mDrawRectView, mCaption, m_timeline, mStreamingContext);
                MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
            }
        });

    }

    /**
     * 删除字幕
     */
    private void deleteCaption() {
        // Without a caption there is nothing to remove or hide.
        if (mCaption == null)
            return;
        m_timeline.removeCaption(mCaption);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        MediaClipManager.hideDrawRect(mDrawRectView);
    }

    /**
     * 选取时间线上的字幕
     *
     * @param touchPoint 触屏点在预览屏幕上的位置
     */
    private void selectCaption(PointF touchPoint) {
        // Looks up the captions covering the current position and returns when there is at most
        // one.
        long timelinePosition = mStreamingContext.getTimelineCurrentPosition(m_timeline);
        List<NvsTimelineCaption> captionList = m_timeline.getCaptionsByTimelinePosition(timelinePosition);
        int captionCount = captionList.size();
        if (captionCount <= 1)
            return;

        for (int i = 0; i < captionCount; i++) {
            NvsTimelineCaption caption = captionList.get(i);

            List<PointF> pointFList = caption.getBoundingRectangleVertices();
            List<PointF> viewPointList = new ArrayList<>();
            for (int j = 0; j < pointFList.size(); j++) {
                PointF viewPoint = mLiveWindow.mapCanonicalToView(pointFList.get(j));
                viewPointList.add(viewPoint);
            }

            Path path = new Path();
            RectF rectF = new RectF();
            Region region = new Region();
            // The caption's four bounding vertices, mapped to view coordinates, are joined into a
            // closed path, and a Region is set to that path within its bounds.
            path.moveTo(viewPointList.get(0).x, viewPointList.get(0).y);
            path.lineTo(viewPointList.get(1).x, viewPointList.get(1).y);
            path.lineTo(viewPointList.get(2).x, viewPointList.get(2).y);
            path.lineTo(viewPointList.get(3).x, viewPointList.get(3).y);
            path.close();
            path.computeBounds(rectF, true);

            region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

        }
    }

    /**
     * 选中字幕
     */
    private void showTextEditBox() {
        // Refreshes the preview and the caption box only when the position is at the very start.
        if (timeStamp == 0) {
            MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
            MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
            MediaClipManager.changeCaptionViewVisible(mDrawRectView, mCaption, m_timeline, mStreamingContext);
        }
    }

    private void compileVideo() {
        // An empty timeline has a total of 0 seconds, so a toast asks the user to select files
        // instead of exporting.
        if (totalClipSecond == 0) {
            ViToastUtils.showToast(this, R.string.vi_toast_select_file);
            return;
        }
        isCancel = false;
        //停止播放
        int engineState = getCurrentEngineState();
        // Playback is stopped before export begins.
        if (NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK == engineState) {
            stopEngine();
        }

        mRootComplete.setVisibility(View.GONE);
        mTvGeneratePrompt.setVisibility(View.VISIBLE);

        double randomVableLeave = 9.0;
        double randomVale = 1.0;
        // Adds a random number from 1000 to 9999 to the time string so that two exports close in
        // time get different names.
        double randomNum = (randomVale + (Math.random() * randomVableLeave)) * 1000;
        String lastStrong = ViTimeUtils.getWorkTime(System.currentTimeMillis());
        String fileName = lastStrong + (int) randomNum + ".mp4";

        m_compilePath = ViGlobal.compileDataPath + "/" + fileName;
        // The still frame uses the same name with ".THM" in place of ".mp4".
        mIconPath = m_compilePath.replace(".mp4", ".THM");
        // A frame at the current position is grabbed and saved before export starts, then shown as
        // the panel's icon.
        Bitmap bitmap = mStreamingContext.grabImageFromTimeline(m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), null);
        ViFileUtils.saveBitmapToSDCard(bitmap, mIconPath);
        // Exports the whole timeline, from 0 to its duration, to m_compilePath; progress and the
        // result arrive through the compile callbacks.
        mStreamingContext.compileTimeline(m_timeline,
                0,
                m_timeline.getDuration(),
                m_compilePath,
                256,
                2,
                0);
        Glide.with(this).load(bitmap).into(mIvGenerateIcon);
    }


    private int getCurrentEngineState() {
        int engineState = mStreamingContext.getStreamingEngineState();
        return engineState;
    }

    /**
     * 功能：压缩最大宽高
     */
    private void compressionWidth() {
        // Output size starts from the largest width and height among the selected files, which may
        // come from different files.
        compileWidth = ViFileInfo.getMaxMediaWidth(mPathList);
        compileHeight = ViFileInfo.getMaxMediaHeight(mPathList);

        ViLogUtils.d(TAG, "compileWidth:" + compileWidth + "compileHeight:" + compileHeight);
        // Frames above 3840 by 2160 are halved: 4096 by 2304 is 9,437,184 pixels, so the size
        // becomes 2048 by 1152.
        if (compileWidth * compileHeight > RES_4K) {
            compileWidth = compileWidth / 2;
            compileHeight = compileHeight / 2;
        }

        //高取2的倍数，宽取4的倍数
        if (compileHeight % 2 != 0) {
            // Odd sizes are rounded down: 1921 by 1081 becomes 1920 by 1080.
            compileHeight = compileHeight - compileHeight % 2;
        }
        if (compileWidth % 4 != 0) {
            compileWidth = compileWidth - compileWidth % 4;
        }
    }

}
