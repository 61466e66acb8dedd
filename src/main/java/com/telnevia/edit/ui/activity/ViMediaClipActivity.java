/*
 * Runs a one-screen video editor on NvsStreamingContext. Picked album files become clips on the
 * single video track of an NvsTimeline shown in a LiveWindow, while music, timeline effects,
 * captions and animated stickers are kept as beans in mediaClipList, each bean holding its SDK
 * object. Tapping an item in either RecyclerView or a toolbar button sets currentItemType and
 * slides up a fragment panel; the panel's public callbacks (addSticker, setFontColor,
 * cropVideoClip and so on) change the selected SDK object and then seek so the preview redraws.
 * New media or a new resolution rebuilds the timeline from pathList and re-creates every overlay
 * through renewAddEffect. The ruler scroll view and the playback callbacks stay in step through
 * timeStamp, widthPerSecond and totalClipSecond, and export goes through compileTimeline, with the
 * compile callbacks handling success, failure and cancel.
 */
package com.telnevia.edit.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.ViClipVideoAdapter;
import com.telnevia.edit.adapter.ViMediaClipAdapter;
import com.telnevia.edit.base.ViMediaBaseActivity;
import com.telnevia.edit.customize.ViMatrixProgressBar;
import com.telnevia.edit.customize.ViNoScrollLinearLayoutManager;
import com.telnevia.edit.customize.ViSlideBottomLayout;
import com.telnevia.edit.customize.timescale.ViOnScaleChangedListener;
import com.telnevia.edit.customize.timescale.ViScaleHorizontalScrollView;
import com.telnevia.edit.customize.timescale.ViScaleView;
import com.telnevia.edit.customize.volumeview.ViOnVolumeChangedListener;
import com.telnevia.edit.customize.volumeview.ViVolumeView;
import com.telnevia.edit.dvconfig.ViGlobal;
import com.telnevia.edit.event.ViAlbumEvent;
import com.telnevia.edit.model.ViFilterBean;
import com.telnevia.edit.model.ViMusicBean;
import com.telnevia.edit.model.album.ViAlbumFile;
import com.telnevia.edit.model.media.ViMediaClipVideoBean;
import com.telnevia.edit.model.media.ViMediaEffectBean;
import com.telnevia.edit.model.media.ViMediaEmptyBean;
import com.telnevia.edit.model.media.ViMediaMusicBean;
import com.telnevia.edit.model.media.ViMediaSettingsBean;
import com.telnevia.edit.model.media.ViMediaStickerBean;
import com.telnevia.edit.model.media.ViMediaTextBean;
import com.telnevia.edit.mssdk.DrawRect;
import com.telnevia.edit.mssdk.EditDialogFragment;
import com.telnevia.edit.mssdk.ImageConverter;
import com.telnevia.edit.mssdk.LiveWindow;
import com.telnevia.edit.mssdk.MediaClipManager;
import com.telnevia.edit.ui.fragment.effects.ViEffectFragment;
import com.telnevia.edit.ui.fragment.effects.ViMusicFragment;
import com.telnevia.edit.ui.fragment.effects.ViStickerFragment;
import com.telnevia.edit.ui.fragment.effects.ViTextFragment;
import com.telnevia.edit.ui.fragment.effects.ViTransitionsFragment;
import com.telnevia.edit.ui.fragment.effects.ViVideoClipFragment;
import com.telnevia.edit.utils.ViAlbumComparator;
import com.telnevia.edit.utils.ViCopyUtil;
import com.telnevia.edit.utils.ViFileInfo;
import com.telnevia.edit.utils.ViFileUtils;
import com.telnevia.edit.utils.ViLogUtils;
import com.telnevia.edit.utils.ViMultiItemComparator;
import com.telnevia.edit.utils.ViShareFile;
import com.telnevia.edit.utils.ViTimeUtils;
import com.telnevia.edit.utils.ViToastUtils;
import com.telnevia.edit.utils.ViUIUtils;
import com.google.gson.Gson;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.meicam.sdk.NvsVolume;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑模块
 */

public class ViMediaClipActivity extends ViMediaBaseActivity implements NvsStreamingContext.PlaybackCallback2,
        NvsStreamingContext.PlaybackCallback, NvsStreamingContext.CompileCallback, ImageConverter.ConverterCallback,
        NvsStreamingContext.StreamingEngineCallback, DrawRect.OnTouchListener, DrawRect.OnAlignClickListener,
        ViOnScaleChangedListener, ViScaleView.ScaleWidthListerner, View.OnClickListener {
    private static final String TAG = "ViMediaClipActivity";
    private static final int COMPILEMAXWIDTH = 3840;
    private static final int COMPILEMAXHEIGHT = 2160;
    /**
     * Pixel area of a 3840×2160 frame, 8,294,400. compressionWidth halves both sides only when the
     * source area is strictly larger, so an exact 3840×2160 source keeps its size.
     */
    private static final int RES_4K = 3840 * 2160;
    /**
     * Request codes that onActivityResult uses to tell the media picker, the music picker and the
     * settings screen apart.
     */
    private static final int REQUEST_MEDIA = 100;
    private static final int REQUEST_SETTING = 11;
    public static final int REQUEST_MUSIC = 22;
    /**
     * Timeline units per second. Positions and durations from the SDK are divided by it to get
     * seconds and multiplied by it to go back, e.g. 2.5 s is 2,500,000; the ruler code treats one
     * unit as a microsecond.
     */
    public static double NS_TIME_BASE = 1000000.0;
    /**
     * The only message that handler acts on. It is sent after playback reaches the end and makes
     * resetUIState reload the total length and seek back to 0.
     */
    private static final int UPDATE_PLAY_SEEKBAR = 0X66;
    /**
     * Value of currentItemType while a transition is being edited. The other item kinds use the
     * literals 0 to 4.
     */
    private static final int TYPE_LEVEL_TRANSITIONS = 5;
    /**
     * Static, so it is shared by every instance. 1 sends DrawRect gestures to mCaption and 2 sends
     * them to mSticker; with any other value onDrag only re-seeks, and onDel and onTouchDown do
     * nothing.
     */
    public static int VIEWMODE;
    /**
     * Ruler pixels per second, read from ViScaleView at start and replaced in onWidthPerSecond on
     * zoom. Every scroll-to-time conversion uses it; at 100 px/s, 3 s sits at x = 300.
     */
    private double widthPerSecond;
    /**
     * Timeline length in seconds, refreshed only in resetUIState. The start/end toggle compares
     * timeStamp against half of it.
     */
    private double totalClipSecond;
    public NvsStreamingContext mStreamingContext;
    private ImageView mIvBack, mIvRetreat, mIvPaly, mIvTolast, mIvSetting, mIvShare, mIvHelp;
    private TextView mTvClipTime;
    private RecyclerView mMediaRecyclerView, mClipRecyclerview;
    private LinearLayout mLlAddEffect, mRootComplete;
    private TextView mTvAddMediafile, mTvGeneratePrompt, mTvGenerateCancle, mTvOk, mTvContinueEditing, mTvShape;
    private ViScaleHorizontalScrollView mScaleScrollView;
    private ImageView mIvAddMusic, mIvAddEffect, mIvAddText, mIvGenerateIcon, mIvCopy, mIvDelete, mIvAntiRetreat;
    ImageView mIvAddSticker;
    private ImageView mIvVolume, mIvAddClip;
    private TextView mTvVolume;
    private LiveWindow mLiveWindow;
    private RelativeLayout mRootMediaInit, mRootLivewindow, mRootGenerateFile, mRootClipScale;
    private ViSlideBottomLayout mSlideLayout;
    private DrawRect mDrawRectView;
    private NvsTimeline m_timeline = null;  //编辑工程
    /**
     * Last known playhead in timeline units. Ruler scrolling, playback progress and the right-hand
     * crop write it; cropVideoClip and the reorder seek read it.
     */
    private long timeStamp;
    private ViScaleView mScaleView;
    private ViMatrixProgressBar mPbGenerate;
    private NvsAudioTrack mAudioTrack;
    private NvsVideoTrack mVideoTrack;
    private ViVolumeView mViVolumeView;
    private LinearLayout mLlRootVolume;
    /**
     * Image converter sized to the number of CPU cores. Its callback is attached in onResume.
     */
    private ImageConverter m_imgConvertor = new ImageConverter(Runtime.getRuntime().availableProcessors());
    private ViNoScrollLinearLayoutManager sequenceLayoutManager;
    private boolean m_is_applay = true;
    /**
     * Set by startFilterFx and cleared by endFilterFx, so an end call with no matching start adds
     * no effect bean.
     */
    private boolean m_is_down = false;

    /**
     * Source files in the same order as the video track. appendVideoClip rebuilds the track from
     * this list, so every reorder, delete and copy of a clip is mirrored here.
     */
    private List<ViAlbumFile> pathList;

    private ViNoScrollLinearLayoutManager mediaClipLayoutManager;
    //media素材list

    private List<MultiItemEntity> mediaClipList;
    /**
     * Orders mediaClipList after each addData; insert order only matters among items it ranks
     * equal.
     */
    private ViMultiItemComparator mComparator;
    private ViAlbumComparator mComparator1;
    private ViMediaClipAdapter mediaClipAdapter;
    /**
     * Index in mediaClipList of the item last tapped or selected. Copies are inserted at this
     * index, and selectCaption and selectSticker stop early when a hit resolves to it.
     */
    private int currentMediaPosition;
    /**
     * Index of the item being long-dragged, or -1 when no drag is active.
     */
    private int currentLongMediaPosition;

    private ViClipVideoAdapter clipVideoAdapter = null;
    private ViMediaSettingsBean mSettingsBean;
    /**
     * One bean per clip on mVideoTrack, at the same index as the clip on the track and as its file
     * in pathList.
     */
    private List<ViMediaClipVideoBean> clipVideoList = new ArrayList<ViMediaClipVideoBean>();
    private View mViewBgNull;
    //播放状态，默认没有播放
    private boolean isPlayingOrScrolling = false;

    //是否长按拖拽item
    private boolean isLongDrag;
    /**
     * Raw screen X of the previous drag event. Each MOVE uses the difference from it as the shift
     * and then stores the new X.
     */
    private float mLongDragDownX = 0f;
    /**
     * True right after a long press. The first MOVE then only locks scrolling and records X,
     * because the gesture's ACTION_DOWN came before isLongDrag was set and so no start X was
     * saved.
     */
    private boolean mIsLongDragMove;
    /**
     * Output size used for the first timeline. compressionWidth replaces width and height from the
     * sources and the chosen resolution.
     */
    private int compileWidth = 1280;
    private int compileHeight = 720;
    private int compileRes = 720;

    private String m_compilePath;
    //fragment
    private ViEffectFragment mEffectFragment;
    private ViTextFragment mTextFragment;
    private ViStickerFragment mStickerFragment;
    private ViMusicFragment mMusicFragment;
    private ViVideoClipFragment mVideoFragment;
    /**
     * The first caption added with the text button skips mTextFragment.addCaption; later ones call
     * it.
     */
    private boolean isFirstAddText;
    /**
     * True while the bottom panel is up. Several toolbar buttons change meaning on it: copy,
     * delete and save instead of undo, jump-to-end and settings.
     */
    private boolean isShowFragment;
    /**
     * setVolumeValue, the volume slider listener and the mute button all branch on this flag.
     */
    private boolean isSelectClip; //if true,视觉视音量;if false,时音频音量
    private String mIconPath;
    /**
     * Read only when a compile callback arrives; cancelling does not stop the encode, it only
     * decides whether the output files are deleted afterwards.
     */
    private boolean isCancel;//取消生成文件
    private ViTransitionsFragment mTransitionsFragment;

    /**
     * Kind of item the panel is editing: 0 music, 1 effect, 2 caption, 3 sticker, 4 video clip,
     * TYPE_LEVEL_TRANSITIONS for a transition. The copy and delete buttons switch on it.
     */
    private int currentItemType;
    private ViMediaMusicBean mMusicBean;
    private NvsAudioClip mAudioClip;
    private ViMediaEffectBean mEffectBean;
    private NvsTimelineVideoFx mVideoFx;
    private ViMediaTextBean mTextBean;
    private NvsTimelineCaption mCaption;
    private ViMediaStickerBean mStickerBean;
    private NvsTimelineAnimatedSticker mSticker;
    private ViMediaClipVideoBean mClipVideoBean;
    /**
     * Index of the selected clip, used alike for pathList, clipVideoList and mVideoTrack.
     */
    private int currentVideClipPosition;
    private NvsVideoClip mVideoClip;
    /**
     * Index of the transition being edited, i.e. the one after clip (tapped position - 1).
     */
    private int currentTransitionPosition;
    /**
     * Resolution choice before the latest settings result; a change from it rebuilds the timeline.
     */
    private int oldResolutionPosition = -1;
    /**
     * Panel height in dp, turned into pixels by frameEffectAnimEnter: 130 for music, effects and
     * transitions, 170 for text, stickers and clips.
     */
    private int bottomHeight;
    /**
     * True once a panel has been opened for an item. A second tap while the panel is hidden but
     * this is still set only clears the selection.
     */
    private boolean isItemSelect;
    private ItemTouchHelper mItemTouchHelper;
    private ItemDragAndSwipeCallback mItemDragAndSwipeCallback;
    /**
     * Filter list parsed from assets in initData, installed into the engine and handed to the
     * settings screen.
     */
    private List<ViFilterBean.FiltersBean> mFilters = new ArrayList<>();

    /**
     * Returns the engine, or null once destroy_2 has run.
     */
    public NvsStreamingContext getM_streamingContext() {
        return mStreamingContext;
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity. It turns the end-of-playback signal into a resetUIState call on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == UPDATE_PLAY_SEEKBAR) {
                //更新时间线上时间的移动
                resetUIState();
            }
        }
    };

    @Override
    protected int getContentView() {
        // The engine is created here, before initView, because initData, initTimeline and the
        // adapters all use mStreamingContext.
        mStreamingContext = NvsStreamingContext.init(this, MediaClipManager.getAuthiorString(), 1);
        return R.layout.ac_media_clip;
    }

    @RequiresApi(api = 23)
    @Override
    protected void initView() {
        super.initView();
        // Only logs the resource ids looked up for the names transition1 to transition23; nothing
        // else reads them.
        for (int i = 0; i < 23; i++) {
            ViLogUtils.d(TAG, "transition:" + getResources().getIdentifier("transition" + (i + 1), "value", getPackageName()));
        }
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mIvHelp = (ImageView) findViewById(R.id.iv_help);
        mRootMediaInit = (RelativeLayout) findViewById(R.id.root_media_init);
        mTvAddMediafile = (TextView) findViewById(R.id.tv_add_mediafile);
        mIvAddClip = findViewById(R.id.iv_add_clip);
        mLiveWindow = (LiveWindow) findViewById(R.id.livewindow);
        mDrawRectView = (DrawRect) findViewById(R.id.draw_rect_view);
        mRootLivewindow = (RelativeLayout) findViewById(R.id.root_livewindow);
        mMediaRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mIvAddMusic = (ImageView) findViewById(R.id.iv_add_music);
        mIvAddEffect = (ImageView) findViewById(R.id.iv_add_effect);
        mIvAddText = (ImageView) findViewById(R.id.iv_add_text);
        mIvAddSticker = (ImageView) findViewById(R.id.iv_add_sticker);
        mLlAddEffect = (LinearLayout) findViewById(R.id.ll_add_effect);
        mIvRetreat = (ImageView) findViewById(R.id.iv_retreat);
        mIvAntiRetreat = (ImageView) findViewById(R.id.iv_anti_retreat);
        mIvPaly = (ImageView) findViewById(R.id.iv_paly);
        mIvTolast = (ImageView) findViewById(R.id.iv_tolast);
        mIvSetting = (ImageView) findViewById(R.id.iv_setting);
        mSlideLayout = (ViSlideBottomLayout) findViewById(R.id.slideLayout);
        mClipRecyclerview = (RecyclerView) findViewById(R.id.recyclerviewClip);
        mScaleScrollView = (ViScaleHorizontalScrollView) findViewById(R.id.scaleScrollView);
        mScaleView = (ViScaleView) findViewById(R.id.scaleview);
        mIvGenerateIcon = (ImageView) findViewById(R.id.iv_generate_icon);
        mPbGenerate = (ViMatrixProgressBar) findViewById(R.id.pb_generate);
        mTvGeneratePrompt = (TextView) findViewById(R.id.tv_generate_prompt);
        mTvGenerateCancle = (TextView) findViewById(R.id.tv_generate_cancle);
        mIvCopy = (ImageView) findViewById(R.id.iv_copy);
        mTvOk = (TextView) findViewById(R.id.tv_ok);
        mIvDelete = (ImageView) findViewById(R.id.iv_delete);
        mTvContinueEditing = (TextView) findViewById(R.id.tv_continue_editing);
        mRootComplete = (LinearLayout) findViewById(R.id.root_complete);
        mRootGenerateFile = (RelativeLayout) findViewById(R.id.root_generate_file);
        mTvClipTime = (TextView) findViewById(R.id.tv_clip_time);
        mRootClipScale = (RelativeLayout) findViewById(R.id.root_clip_scale);
        mViVolumeView = (ViVolumeView) findViewById(R.id.volume_view);
        mIvVolume = (ImageView) findViewById(R.id.iv_volume);
        mTvVolume = findViewById(R.id.tv_volume);
        mLlRootVolume = (LinearLayout) findViewById(R.id.ll_root_volume);
        mTvShape = findViewById(R.id.tv_shape);
        mViewBgNull = findViewById(R.id.view_bg_null);
        // initData must run before initListener, since the listeners are attached to adapters and
        // views that initData creates.
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        // The compile and playback callbacks are set again on every resume, so this activity gets
        // them back after another screen has been on top.
        mStreamingContext.setCompileCallback(this);
        mStreamingContext.setPlaybackCallback(this);
        mStreamingContext.setPlaybackCallback2(this);
        m_imgConvertor.setCallback(this);
        super.onResume();
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy_2 is also called from onBackPressed; its null check turns this second call into
        // a no-op.
        destroy_2();
    }

    @Override
    public void onBackPressed() {
        ViLogUtils.d(TAG, "onBackPressed");
        // Frees the timeline and engine reference before the default back handling finishes the
        // activity.
        destroy_2();
        super.onBackPressed();
    }

    /**
     * Resets the editing flags, creates the panel fragments, loads filters, sets up both lists and
     * the first timeline, then loads the file passed in the intent, if any.
     */
    private void initData() {
        //初始化数据
        //第一次添加字幕
        isFirstAddText = true;
        isSelectClip = false;
        isShowFragment = false;
        isCancel = false;
        mIsLongDragMove = false;
        currentLongMediaPosition = -1;
        isLongDrag = false;
        pathList = new ArrayList<ViAlbumFile>();
        mEffectFragment = new ViEffectFragment();
        mTextFragment = new ViTextFragment();
        mStickerFragment = new ViStickerFragment();
        mMusicFragment = new ViMusicFragment();
        mVideoFragment = new ViVideoClipFragment();
        mTransitionsFragment = new ViTransitionsFragment();
        bottomHeight = 130;
        currentTransitionPosition = 0;
        currentMediaPosition = 0;
        // The effect fragment is placed in the panel container first, so the frame is not empty
        // before any item is chosen.
        showFragment(R.id.frame_effect, mEffectFragment);

        //初始化路径地址
        if (ViGlobal.compileDataPath == null) {
            // Fills the output folder once; the later log and compileVideo build paths from this
            // value.
            ViGlobal.initCompileDataPath(ViMediaClipActivity.this);
        }

        ViLogUtils.d(TAG, "Global.compileDataPath:" + ViGlobal.compileDataPath);
        //初始化滤镜资源
        Gson gson = new Gson();
        InputStreamReader isr = null;
        try {
            // Reads the filter catalogue from assets with Gson. If opening or reading fails,
            // mFilters stays the empty list from its field initializer.
            isr = new InputStreamReader(getAssets().open("filter/filter.json"));
            ViFilterBean viFilterBean = gson.fromJson(isr, ViFilterBean.class);
            mFilters = viFilterBean.getFilters();
            isr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Registers the loaded filter packages with the engine before any settings screen can pick
        // one.
        MediaClipManager.instalFilterAssetPackage(mStreamingContext, mFilters);

        //构造media素材
        mediaClipList = new ArrayList<>();
        mComparator = new ViMultiItemComparator();
        mediaClipLayoutManager = new ViNoScrollLinearLayoutManager(this);
        mediaClipLayoutManager.setScrollEnabled(true);
        mMediaRecyclerView.setLayoutManager(mediaClipLayoutManager);
        // The adapter is given the ruler scroll view, so item bars can follow its scroll.
        mediaClipAdapter = new ViMediaClipAdapter(mediaClipList, mScaleScrollView);
        mMediaRecyclerView.setAdapter(mediaClipAdapter);

        //构造视频序列
        sequenceLayoutManager = new ViNoScrollLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        sequenceLayoutManager.setScrollEnabled(true);

        mClipRecyclerview.setLayoutManager(sequenceLayoutManager);
        clipVideoAdapter = new ViClipVideoAdapter(this, clipVideoList, mStreamingContext, m_timeline);
        mClipRecyclerview.setAdapter(clipVideoAdapter);

        // Turns off change animations on both lists, so the frequent notifyItemChanged calls
        // during drags and zoom redraw rows in place without a crossfade.
        SimpleItemAnimator animator = (SimpleItemAnimator) mClipRecyclerview.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        SimpleItemAnimator animator1 = (SimpleItemAnimator) mMediaRecyclerView.getItemAnimator();
        animator1.setSupportsChangeAnimations(false);

        //初始化Timeline
        initTimeline(compileWidth, compileHeight);
        // From here on, pinch zoom on the ruler reaches onScaleChange, and new pixel-per-second
        // widths reach onWidthPerSecond.
        mScaleScrollView.setOnScaleChangeListener(this);
        mScaleView.setScaleWidthListerner(this);
        // Takes the ruler's starting width per second, so time-to-pixel conversions work before
        // any zoom.
        widthPerSecond = mScaleView.getWidthPerSecond();
        mediaClipAdapter.setWidthPerSecond(widthPerSecond);
        //获取上页面内容
        Intent intent = getIntent();
        // A single file passed by the previous screen starts the project with one clip; without it
        // the empty-state layout is shown.
        ViAlbumFile ViAlbumFile = intent.getParcelableExtra("bean");
        if (ViAlbumFile != null) {
            pathList.add(ViAlbumFile);
            changeAddMediaLayout(true);
            appendVideoClip(pathList);
        } else {
            changeAddMediaLayout(false);
        }

        //初始化空数据
        for (int i = 0; i < 10; i++) {
            // Ten placeholder rows (type 9) are appended after any real items. Clicks on them
            // return early, and renewAddEffect keeps them.
            mediaClipList.add(new ViMediaEmptyBean());
        }
    }

    /**
     * Replaces the current timeline with a new one at the given size: square pixels, 25 fps, 44.1
     * kHz stereo audio. The new timeline is tied to the LiveWindow and gets one video track and
     * one audio track. If creation fails it returns early and m_timeline is left null.
     */
    private void initTimeline(int width, int height) {
        ViLogUtils.d(TAG, "imageHeight:" + height + "imageWidth:" + width);
        // The old timeline is removed first; the callers then rebuild clips and overlays on the
        // new one.
        if (m_timeline != null) {
            ViLogUtils.d(TAG, "removeTimeline");
            mStreamingContext.removeTimeline(m_timeline);
        }
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imageWidth = width;
        videoEditRes.imageHeight = height;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioResolution = new NvsAudioResolution();
        audioResolution.sampleRate = 44100;
        audioResolution.channelCount = 2;
        m_timeline = mStreamingContext.createTimeline(videoEditRes, videoFps, audioResolution);
        if (m_timeline == null) {
            ViLogUtils.d(TAG, "创建timeline失败");
            return;
        }
        // Connects the preview and engine callbacks to the new timeline; they must move to it
        // after each rebuild.
        mStreamingContext.connectTimelineWithLiveWindow(m_timeline, mLiveWindow);
        mStreamingContext.setStreamingEngineCallback(this);
        // The stored track references are replaced here; older NvsVideoTrack/NvsAudioTrack
        // references belong to the removed timeline.
        mVideoTrack = m_timeline.appendVideoTrack();
        mAudioTrack = m_timeline.appendAudioTrack();
        mLiveWindow.setFillMode(1);
    }


    /**
     * 切换UI布局，主要涉及视频轨道
     */

    private void changeAddMediaLayout(boolean isMedia) {
        // true enables every edit and playback control and shows the preview; false disables them,
        // shows the add-media prompt and hides the preview.
        if (isMedia) {
            mIvAddMusic.setEnabled(true);
            mIvAddEffect.setEnabled(true);
            mIvAddSticker.setEnabled(true);
            mIvAddText.setEnabled(true);
            mIvRetreat.setEnabled(true);
            mIvAntiRetreat.setEnabled(true);
            mIvPaly.setEnabled(true);
            mIvTolast.setEnabled(true);
            mIvSetting.setEnabled(true);
            mIvShare.setEnabled(true);
            mViewBgNull.setVisibility(View.GONE);
            mIvAddClip.setVisibility(View.VISIBLE);
            mTvAddMediafile.setVisibility(View.GONE);
            mRootMediaInit.setVisibility(View.GONE);
            mRootLivewindow.setVisibility(View.VISIBLE);
        } else {
            mIvAddMusic.setEnabled(false);
            mIvAddEffect.setEnabled(false);
            mIvAddSticker.setEnabled(false);
            mIvAddText.setEnabled(false);
            mIvRetreat.setEnabled(false);
            mIvAntiRetreat.setEnabled(false);
            mIvPaly.setEnabled(false);
            mIvTolast.setEnabled(false);
            mIvSetting.setEnabled(false);
            mIvShare.setEnabled(false);
            mViewBgNull.setVisibility(View.VISIBLE);
            mTvAddMediafile.setVisibility(View.VISIBLE);
            mIvAddClip.setVisibility(View.GONE);
            mRootMediaInit.setVisibility(View.VISIBLE);
            mRootLivewindow.setVisibility(View.GONE);
            // Going back to the empty state also drops every overlay bean and placeholder from
            // mediaClipList.
            if (mediaClipList.size() > 0) {
                mediaClipList.clear();
                mediaClipAdapter.setNewData(mediaClipList);
            }
        }
    }

    private void initListener() {
        // DrawRect gestures come back through onDrag, onScaleAndRotate, onDel, onTouchDown,
        // onClick and onAlignClick.
        mDrawRectView.SetOnTouchListener(this);
        mDrawRectView.SetOnAlignClickListener(this);
        //media shape点击事件
        mediaClipAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ViLogUtils.d(TAG, "onItemClick");
                // The click that ends a long drag is ignored, so dropping an item does not open
                // its panel.
                if (isLongDrag) {
                    return;
                }
                currentMediaPosition = position;
                // Acts as a toggle: if an item was selected but its panel has since been hidden,
                // this tap only clears the selection and hides the volume bar.
                if (isItemSelect && !isShowFragment) {
                    mediaClipAdapter.setSelectPos(-1);
                    clipVideoAdapter.setSelectPos(-1);
                    isItemSelect = false;
                    mLlRootVolume.setVisibility(View.GONE);
                    return;
                }
                if (!isShowFragment) {
                    //判断item类型
                    MultiItemEntity multiItemEntity = mediaClipList.get(position);
                    // The item type picks the bean class, the panel fragment, its height and
                    // currentItemType; type 9 placeholders stop here before scrolling or opening
                    // anything.
                    int type = multiItemEntity.getItemType();
                    switch (type) {
                        case 0:
                            //音乐
                            mMusicBean = (ViMediaMusicBean) multiItemEntity;
                            mAudioClip = mMusicBean.getNvsAudioClip();
                            // For music the volume bar reads the audio clip's gain, so
                            // isSelectClip is cleared before setVolumeValue.
                            bottomHeight = 130;
                            currentItemType = 0;
                            isSelectClip = false;
                            setVolumeValue();
                            showFragment(R.id.frame_effect, mMusicFragment);
                            break;
                        case 1:
                            //效果
                            mEffectBean = (ViMediaEffectBean) multiItemEntity;
                            mVideoFx = mEffectBean.getVideoFx();
                            bottomHeight = 130;
                            currentItemType = 1;
                            mEffectFragment.setSelectPos(mEffectBean.getPosition());
                            showFragment(R.id.frame_effect, mEffectFragment);
                            break;
                        case 2:
                            //文字
                            mTextBean = (ViMediaTextBean) multiItemEntity;
                            mCaption = mTextBean.getCaption();
                            bottomHeight = 170;
                            currentItemType = 2;
                            // Captions and stickers also set VIEWMODE, which sends preview
                            // gestures to the chosen object.
                            VIEWMODE = 1;
                            showTextEditBox();
                            showFragment(R.id.frame_effect, mTextFragment);
                            break;
                        case 3:
                            //添加贴纸
                            mStickerBean = (ViMediaStickerBean) multiItemEntity;
                            mSticker = mStickerBean.getSticker();

                            currentItemType = 3;
                            VIEWMODE = 2;
                            showStickerEditBox();
                            bottomHeight = 170;
                            showFragment(R.id.frame_effect, mStickerFragment);
                            break;
                        case 9:
                            //占空位置
                            return;
                    }
                    //视频条移动到点击item
                    move(position);
                    //显示底部弹窗
                    frameEffectAnimEnter();
                    // Marks the row selected only after the panel opens; when the panel is already
                    // up the branch below closes it instead.
                    mediaClipAdapter.setSelectPos(position);
                } else {
                    // While a panel is open, any tap on the list just closes it and clears the
                    // selection.
                    frameEffectAnimExit(true);
                }
            }
        });
        // Lets smoothMoveToPosition finish its scroll once the list goes idle.
        mMediaRecyclerView.addOnScrollListener(new RecyclerViewListener());
        //media shape 长按事件
        mediaClipAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // A long press is refused in the same state in which a click only deselects, so no
                // drag starts then.
                if (isItemSelect && !isShowFragment) {
                    return false;
                }
                // Only stores the drag target; the interceptor below does the moving.
                currentLongMediaPosition = position;
                isLongDrag = true;
                mIsLongDragMove = true;

                return true;
            }
        });
        // Moves a long-pressed overlay along the timeline by finger movement. It always returns
        // false, so the RecyclerView still handles each event itself.
        mMediaRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View childView = rv.findChildViewUnder(e.getX(), e.getY());
                // A touch outside any row ends a drag and gives scrolling back to the ruler and
                // the list.
                if (childView == null) {
                    //没有触摸到item,终止拖拽
                    mScaleScrollView.setScrollable(true);
                    mScaleScrollView.setMove(false);
                    mediaClipLayoutManager.setScrollEnabled(true);
                    currentLongMediaPosition = -1;
                    isLongDrag = false;
                    return false;
                }
                ViLogUtils.d(TAG, "isLongDrag:" + isLongDrag);
                // Drag handling runs only after a long press; the else branch resets the same
                // state for normal touches.
                if (isLongDrag) {
                    //item跟随手指x轴拖动
                    MultiItemEntity multiItemEntity = mediaClipList.get(currentLongMediaPosition);
                    ViLogUtils.d(TAG, "isLongDrag && position == currentLongMediaPosition");
                    int action = e.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            ViLogUtils.e("case MotionEvent.ACTION_DOWN:");
                            // Saves the start X and stops the ruler from scrolling under the
                            // finger.
                            mLongDragDownX = e.getRawX();
                            mScaleScrollView.setScrollable(false);
                            mScaleScrollView.setMove(true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float moveX = e.getRawX();
                            float slideX = 0f;
                            //第一次长按之后移动
                            if (mIsLongDragMove) {
                                // First MOVE after the long press: slideX stays 0, so the item
                                // does not jump by a distance measured from an unknown start.
                                mScaleScrollView.setScrollable(false);
                                mScaleScrollView.setMove(true);
                                mediaClipLayoutManager.setScrollEnabled(false);
                                mIsLongDragMove = false;
                            } else {
                                // Later MOVEs shift by the finger's travel since the last event.
                                slideX = moveX - mLongDragDownX;
                                mediaClipLayoutManager.setScrollEnabled(false);
                            }
                            ViLogUtils.d(TAG, "moveX:" + moveX);
                            // Converts pixels to time: 50 px at 100 px per second gives 50 / 100 ×
                            // 1,000,000 = 500,000 units (0.5 s). Negative travel moves the item
                            // earlier.
                            long slide = (long) (slideX / widthPerSecond * NS_TIME_BASE);
                            ViLogUtils.e(TAG, "  slide:" + slideX);

                            int itemType = multiItemEntity.getItemType();
                            switch (itemType) {
                                // Music rows (type 0) are not moved; effects, captions and
                                // stickers shift their SDK object by the computed amount.
                                case 0:
                                    //音乐
                                    break;
                                case 2:
                                    ViMediaTextBean viMediaTextBean = (ViMediaTextBean) multiItemEntity;
                                    NvsTimelineCaption caption = viMediaTextBean.getCaption();
                                    caption.movePosition(slide);
                                    break;
                                case 1:
                                    ViMediaEffectBean viMediaEffectBean = (ViMediaEffectBean) multiItemEntity;
                                    NvsTimelineVideoFx videoFx = viMediaEffectBean.getVideoFx();
                                    videoFx.movePosition(slide);
                                    break;
                                case 3:
                                    ViMediaStickerBean viMediaStickerBean = (ViMediaStickerBean) multiItemEntity;
                                    NvsTimelineAnimatedSticker sticker = viMediaStickerBean.getSticker();
                                    sticker.movePosition(slide);
                                    break;
                                default:
                                    break;
                            }
                            // The new X becomes the base for the next event, so shifts add up step
                            // by step and are not measured from the first touch.
                            mLongDragDownX = moveX;
                            // Redraws only the dragged row so its bar shows the new in and out
                            // points.
                            mediaClipAdapter.notifyItemChanged(currentLongMediaPosition);
                            break;
                        case MotionEvent.ACTION_UP:
                            ViLogUtils.e(TAG, "  case MotionEvent.ACTION_UP:");
                            mScaleScrollView.setScrollable(true);
                            mScaleScrollView.setMove(false);
                            mediaClipLayoutManager.setScrollEnabled(true);
                            currentLongMediaPosition = -1;
                            isLongDrag = false;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            ViLogUtils.e(TAG, "  case MotionEvent.ACTION_CANCEL:");
                            mediaClipLayoutManager.setScrollEnabled(true);
                            mScaleScrollView.setScrollable(true);
                            mScaleScrollView.setMove(false);
                            currentLongMediaPosition = -1;
                            isLongDrag = false;
                            break;
                        default:
                            break;
                    }

                } else {
                    ViLogUtils.e(TAG, " else");
                    mScaleScrollView.setScrollable(true);
                    mScaleScrollView.setMove(false);
                    currentLongMediaPosition = -1;
                    mediaClipLayoutManager.setScrollEnabled(true);
                    isLongDrag = false;
                }

                // Returning false means the gesture is never taken from the RecyclerView; the drag
                // works only through the side effects above.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });


        mScaleScrollView.setOnScrollStateChangeListener(new ViScaleHorizontalScrollView.OnScrollStateChangeListener() {

            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Pixels per timeline unit; at 100 px/s that is 0.0001, so scrollX 250 gives
                // timeStamp 2,500,000 and the label "2.50".
                double pixelPerMicrosecond = widthPerSecond / NS_TIME_BASE;

                timeStamp = (long) (scrollX / pixelPerMicrosecond);
                // While playback drives the scroll, the label and seek are skipped, because
                // onPlaybackTimelinePosition already updates them.
                if (!isPlayingOrScrolling) {
                    mTvClipTime.setText(String.format("%.2f", timeStamp / NS_TIME_BASE));
                    try {
                        // Any exception from the seek is caught and ignored, so a failed seek does
                        // not break scrolling.
                        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, timeStamp, NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
                    } catch (Exception e) {

                    }
                    // Half the total length in units is totalClipSecond × 500,000; for a 10 s
                    // timeline that is 5,000,000. At or past it the button jumps to the start,
                    // before it to the end.
                    if (timeStamp >= totalClipSecond * 500000) {
                        //最前
                        mIvTolast.setImageResource(R.drawable.vib_bj_zuiqian);
                    } else {
                        //最后
                        mIvTolast.setImageResource(R.drawable.vib_bj_zuihou);
                    }
                }
            }
        });

        //序列点击事件
        clipVideoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Same toggle as the overlay list: a tap after the panel was hidden only clears
                // the selection.
                if (isItemSelect && !isShowFragment) {
                    isItemSelect = false;
                    mediaClipAdapter.setSelectPos(-1);
                    clipVideoAdapter.setSelectPos(-1);
                    mLlRootVolume.setVisibility(View.GONE);
                    return;
                }
                if (!isShowFragment) {
                    // Opens the clip panel for the tapped clip and keeps its index, bean and
                    // NvsVideoClip for the crop, speed, rotate, copy and delete calls.
                    showFragment(R.id.frame_effect, mVideoFragment);
                    currentVideClipPosition = position;

                    clipVideoAdapter.setSelectPos(position);
                    mClipVideoBean = clipVideoList.get(position);
                    mVideoClip = mClipVideoBean.getVideoClip();
                    bottomHeight = 170;
                    currentItemType = 4;

                    // The volume bar now controls this clip's gain instead of a music clip's.
                    isSelectClip = true;
                    setVolumeValue();
                    frameEffectAnimEnter();
                    mVideoFragment.setVideoClip(mVideoClip);
                } else {
                    frameEffectAnimExit(true);
                }
            }

        });

        ///序列拖动事件

        OnItemDragListener onItemDragListener = new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                ViLogUtils.d(TAG, "drag start");
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                ViLogUtils.d(TAG, "move from: " + source.getAdapterPosition() + " to: " + target.getAdapterPosition());
                // Runs for each step of a drag, so the track and pathList follow the list one swap
                // at a time and stay in the same order.
                mVideoTrack.moveClip(source.getAdapterPosition(), target.getAdapterPosition());
                java.util.Collections.swap(pathList, from, to);
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                ViLogUtils.d(TAG, "drag end:" + pos);
                // Redraws every row after the drop and re-seeks to the kept playhead, so the
                // preview shows the new clip order.
                clipVideoAdapter.notifyDataSetChanged();
                if (mStreamingContext != null && m_timeline != null) {
                    MediaClipManager.seekTimeline(mStreamingContext, m_timeline, timeStamp, NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
                }
            }
        };

        // Attaches drag support to the clip list; dragging reorders clips through the listener
        // above.
        mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(clipVideoAdapter);
        mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(mClipRecyclerview);
        //设置是否可以移动
        clipVideoAdapter.enableDragItem(mItemTouchHelper);
        //设置移动监听事件，就是拖动
        clipVideoAdapter.setOnItemDragListener(onItemDragListener);

        // 设置childview，点击转场图标，添加转场效果
        clipVideoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.iv_clip_transitions) {
                    if (!isShowFragment) {
                        // The transition icon on row p edits transition p - 1, the one between
                        // clip p - 1 and clip p; tapping row 2 edits transition 1.
                        currentTransitionPosition = position - 1;
                        mClipVideoBean = clipVideoList.get(position);
                        showFragment(R.id.frame_effect, mTransitionsFragment);
                        bottomHeight = 130;
                        currentItemType = TYPE_LEVEL_TRANSITIONS;
                        mTransitionsFragment.setTransition(mClipVideoBean.getPosition());
                        // Highlights the tapped icon; setPackagedTransition later highlights
                        // currentTransitionPosition + 1, which is the same row.
                        clipVideoAdapter.setSelectTransition(position);
                        frameEffectAnimEnter();
                    } else {
                        frameEffectAnimExit(true);
                    }
                }

            }
        });

        //监听音量
        mViVolumeView.addEventListener(new ViOnVolumeChangedListener() {
            @Override
            public void onVolumeChanged(int value) {
                float left;
                float right;
                // Slider values up to 4 mute both channels. Above that the gain is value × 0.08,
                // so 50 gives 4.0 and 25 gives 2.0.
                if (value <= 4) {
                    left = 0;
                    right = 0;
                    mIvVolume.setImageResource(R.drawable.vib_bj_yinyuejyl);
                } else {
                    left = value * 0.08f;
                    right = left;
                    mIvVolume.setImageResource(R.drawable.vib_bj_yinyueyl);
                }
                // The same slider drives either the selected video clip or the selected music
                // clip, chosen by isSelectClip.
                if (isSelectClip) {
                    mVideoClip.setVolumeGain(left, right);
                } else {
                    mAudioClip.setVolumeGain(left, right);
                }

            }
        });

        mIvBack.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvHelp.setOnClickListener(this);
        mTvAddMediafile.setOnClickListener(this);
        mIvAddClip.setOnClickListener(this);
        mIvAddMusic.setOnClickListener(this);
        mIvAddEffect.setOnClickListener(this);
        mIvAddText.setOnClickListener(this);
        mIvAddSticker.setOnClickListener(this);
        mIvRetreat.setOnClickListener(this);
        mIvTolast.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        mIvPaly.setOnClickListener(this);
        mTvGenerateCancle.setOnClickListener(this);
        mIvCopy.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);
        mTvContinueEditing.setOnClickListener(this);
        mTvShape.setOnClickListener(this);
        mIvAntiRetreat.setOnClickListener(this);
        mIvVolume.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //所有Activity回调
        if (data == null) {
            // A result without an intent, such as a cancelled picker, is ignored for every request
            // code.
            return;
        }
        // The first result of any kind creates a settings bean at resolution 0. REQUEST_SETTING
        // then compares the returned choice against that 0.
        if (mSettingsBean == null) {
            mSettingsBean = new ViMediaSettingsBean();
            mSettingsBean.setResolutionPosition(0);
        }

        //导入素材
        if (requestCode == REQUEST_MEDIA) {
            ViLogUtils.d(TAG, "REQUEST_MEDIA");

            //排序
            List<ViAlbumFile> viAlbumFileList = data.getParcelableArrayListExtra("datas");
            mComparator1 = new ViAlbumComparator();
            // New picks are sorted with ViAlbumComparator before they are appended, so they go to
            // the end of the existing clips in that order.
            Collections.sort(viAlbumFileList, mComparator1);
            ViLogUtils.d(TAG, "list.size:" + viAlbumFileList.size());
            pathList.addAll(viAlbumFileList);
            if (pathList.size() != 0) {
                changeAddMediaLayout(true);
                try {
                    // Runs before initTimeline removes the old timeline, while the overlay beans
                    // still refer to live SDK objects; a failure is only printed.
                    mediaClipList = ViCopyUtil.copyMeiCamToBean(mediaClipList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ViLogUtils.d(TAG, "beforecompileWidth:" + compileWidth + "compileHeight:" + compileHeight);
                // The size is recomputed from every file in pathList, then the timeline is
                // recreated; all clips are re-added and the overlays re-created on it.
                compressionWidth();
                ViLogUtils.d(TAG, "after---compileWidth:" + compileWidth + "compileHeight:" + compileHeight);
                initTimeline(compileWidth, compileHeight);
                appendVideoClip(pathList);
                renewAddEffect();

            } else {
                changeAddMediaLayout(false);
            }

        } else if (requestCode == REQUEST_MUSIC) {
            // The picked track is appended to the audio track by addMusic.
            ViMusicBean mediaMusic = (ViMusicBean) data.getSerializableExtra("mediaMusic");
            addMusic(mediaMusic);
        } else if (requestCode == REQUEST_SETTING) {
            ViLogUtils.d(TAG, "REQUEST_SETTING");
            //设置返回
            oldResolutionPosition = mSettingsBean.getResolutionPosition();
            mSettingsBean = (ViMediaSettingsBean) data.getSerializableExtra("mediaSettingsBean");
            String filterFxPackageId = mSettingsBean.getFilterFxPackageId();
            int filterPosition = mSettingsBean.getFilterPosition();

            // Only a changed resolution needs the full rebuild; a filter-only change skips to the
            // filter loop below.
            if (oldResolutionPosition != mSettingsBean.getResolutionPosition()) {
                //改变分辨率，需要重新创建timeline
                compressionWidth();
                ViLogUtils.d(TAG, "compileWidth:" + compileWidth + "compileHeight:" + compileHeight);
                try {
                    mediaClipList = ViCopyUtil.copyMeiCamToBean(mediaClipList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //需要重新创建强制重置分辨率
                initTimeline(compileWidth, compileHeight);
                appendVideoClip(pathList);
                // renewAddEffect reads m_timeline.getDuration, so it is skipped if initTimeline
                // could not create a timeline.
                if (m_timeline != null) {
                    renewAddEffect();
                }
            }
            //添加滤镜
            oldResolutionPosition = mSettingsBean.getResolutionPosition();
            // Output height for compileTimeline follows the size worked out by compressionWidth.
            mStreamingContext.setCustomCompileVideoHeight(compileHeight);
            for (int i = 0; i < mVideoTrack.getClipCount(); i++) {
                NvsVideoClip clip = mVideoTrack.getClipByIndex(i);
                // Clears every effect on each clip, including a beauty effect from
                // setVideoClipBeauty, before applying the chosen filter. A filterPosition of 0 or
                // a null package id leaves clips with no effect.
                clip.removeAllFx();
                if ((filterFxPackageId != null) && filterPosition != 0) {
                    clip.appendPackagedFx(filterFxPackageId);
                }
            }
            //刷新界面
            long l = mStreamingContext.getTimelineCurrentPosition(m_timeline);
            MediaClipManager.seekTimeline(mStreamingContext, m_timeline, l, NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //标题栏
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_share) {
            // Shows the export overlay first; compileVideo then starts the encode, or stops at a
            // toast if no files are loaded.
            mRootGenerateFile.setVisibility(View.VISIBLE);
            compileVideo();
        } else if (id == R.id.tv_add_mediafile || id == R.id.iv_add_clip) {
            ViLogUtils.d(TAG, "iv_add_mediafile");
            Intent intent = new Intent(ViMediaClipActivity.this, ViSelectLocalFileActivity.class);
            // The picker returns through REQUEST_MEDIA in onActivityResult.
            startActivityForResult(intent, REQUEST_MEDIA);
            //addMedia,音乐等Layout
        } else if (id == R.id.iv_add_music) {
            currentItemType = 0;
            Intent intentMusic = new Intent(ViMediaClipActivity.this, ViMusicActivity.class);
            // The slide-up animation plays only on entry; the exit animation argument is 0.
            startActivityForResult(intentMusic, REQUEST_MUSIC);
            overridePendingTransition(R.anim.anim_activity_bottom_in, 0);
        } else if (id == R.id.iv_add_effect) {
            if (isShowFragment) {
                return;
            }
            showFragment(R.id.frame_effect, mEffectFragment);
            bottomHeight = 130;
            currentItemType = 1;
            frameEffectAnimEnter();
        } else if (id == R.id.iv_add_text) {
            if (isShowFragment) {
                return;
            }
            showFragment(R.id.frame_effect, mTextFragment);
            bottomHeight = 170;
            currentItemType = 2;
            frameEffectAnimEnter();
            // A new caption is created on the timeline at the playhead before mTextFragment is
            // told, except for the first caption, where that call is skipped.
            addCaption(getResources().getString(R.string.vi_word_edit));
            if (isFirstAddText) {
                isFirstAddText = false;
            } else {
                mTextFragment.addCaption();
            }
        } else if (id == R.id.iv_add_sticker) {
            if (isShowFragment) {
                return;
            }
            showFragment(R.id.frame_effect, mStickerFragment);
            bottomHeight = 170;
            // setUpdata(false) here and setUpdata(true) in showStickerEditBox tell the fragment
            // whether a new sticker is being added or the selected one is being replaced.
            mStickerFragment.setUpdata(false);
            currentItemType = 3;
            frameEffectAnimEnter();

            //控展开面板
        } else if (id == R.id.iv_retreat) {
            if (isShowFragment) {
                // Closes the panel but keeps the selection (argument false), and hides the
                // on-preview box.
                frameEffectAnimExit(false);
                MediaClipManager.hideDrawRect(mDrawRectView);
            }
        } else if (id == R.id.iv_anti_retreat) {
            // While a panel is open the button copies the current item; otherwise it does nothing.
            if (!isShowFragment) {
                return;
            }
            switch (currentItemType) {
                case 0:
                    //音乐
                    break;
                case 1:
                    //效果
                    copyEffect();
                    break;
                case 2:
                    //字幕
                    copyCaption();
                    break;
                case 3:
                    //贴纸
                    copySticker();

                    break;
                case 4:
                    //序列
                    copyVideoClip();
                    break;
                default:
                    break;
            }
        } else if (id == R.id.iv_tolast) {
            if (!isShowFragment) {
                if (timeStamp >= totalClipSecond * 500000) {
                    //最前
                    MediaClipManager.seekTimeline(mStreamingContext, m_timeline, 0, NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
                    // Scrolls the ruler too, so the playhead mark matches the seek; the icon swaps
                    // to show the next jump direction.
                    mScaleScrollView.smoothScrollTo(0, 0);
                    mIvTolast.setImageResource(R.drawable.vib_bj_zuihou);
                } else {
                    //最后
                    MediaClipManager.seekTimeline(mStreamingContext, m_timeline, (long) (totalClipSecond * NS_TIME_BASE), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
                    // Ruler x for the end is totalClipSecond × widthPerSecond, e.g. 12 s at 100
                    // px/s gives 1200.
                    mScaleScrollView.smoothScrollTo((int) Math.round(totalClipSecond * widthPerSecond), 0);
                    mIvTolast.setImageResource(R.drawable.vib_bj_zuiqian);
                }
            } else {
                // With a panel open the same button deletes the current item, chosen by
                // currentItemType. Transitions (type 5) fall to default and are not deleted.
                switch (currentItemType) {
                    case 0:
                        //音乐
                        deleteMusic();
                        break;
                    case 1:
                        //效果
                        deleteEffect();
                        break;
                    case 2:
                        //字幕
                        deleteCaption();
                        break;
                    case 3:
                        //贴纸
                        deleteSticker();
                        break;
                    case 4:
                        //序列
                        deleteVideoClip();
                        break;
                    default:
                        break;
                }
            }
        } else if (id == R.id.iv_setting) {
            // With a panel open the button closes it. Otherwise it opens settings with the current
            // choices and the filter list.
            if (isShowFragment) {
                frameEffectAnimExit(true);
                MediaClipManager.hideDrawRect(mDrawRectView);
            } else {
                Intent intent1 = new Intent(ViMediaClipActivity.this, ViMediaSettingActivity.class);
                if (mSettingsBean != null)
                    intent1.putExtra("mSettingsBean", mSettingsBean);
                // The filter list is sent as Serializable; the settings screen sends its choices
                // back through REQUEST_SETTING.
                intent1.putExtra("mFilters", (Serializable) mFilters);
                startActivityForResult(intent1, REQUEST_SETTING);
            }
        } else if (id == R.id.iv_paly) {
            // Toggles between playing and stopped.
            playVideo();

            //导出
        } else if (id == R.id.tv_generate_cancle) {
            mRootGenerateFile.setVisibility(View.GONE);
            // Only hides the overlay and sets the flag; the compile callbacks later delete the
            // partial output.
            isCancel = true;
        } else if (id == R.id.iv_copy) {
        } else if (id == R.id.tv_ok) {
            finish();
        } else if (id == R.id.iv_delete) {
            //删除文件
            ViFileUtils.deleteSingFile(m_compilePath, this);
            // Deletes the exported video and, if one was made, its thumbnail.
            if (mIconPath != null) {
                ViFileUtils.deleteSingFile(mIconPath, this);
            }

        } else if (id == R.id.tv_continue_editing) {
            mRootGenerateFile.setVisibility(View.GONE);
        } else if (id == R.id.tv_shape) {
            // Shares the last exported file; m_compilePath is set by compileVideo.
            ViShareFile.shareImage(this, m_compilePath);
        } else if (id == R.id.iv_volume) {
            // Mute toggle. A non-zero left gain is set to 0 with the slider at 0; otherwise the
            // gain is set to 4.0 with the slider at 50, which is the same pair the slider mapping
            // gives.
            if (isSelectClip) {
                if (mVideoClip.getVolumeGain().leftVolume != 0 && mVideoClip != null) {
                    mIvVolume.setImageResource(R.drawable.vib_bj_yinyuejyl);
                    mVideoClip.setVolumeGain(0, 0);
                    mViVolumeView.setVolume(0);
                } else {
                    mIvVolume.setImageResource(R.drawable.vib_bj_yinyueyl);
                    mVideoClip.setVolumeGain(4.0f, 4.0f);
                    mViVolumeView.setVolume(50);
                }
            } else {
                if (mAudioClip.getVolumeGain().leftVolume != 0) {
                    mIvVolume.setImageResource(R.drawable.vib_bj_yinyuejyl);
                    mAudioClip.setVolumeGain(0, 0);
                    mViVolumeView.setVolume(0);
                } else {
                    mIvVolume.setImageResource(R.drawable.vib_bj_yinyueyl);
                    mAudioClip.setVolumeGain(4.0f, 4.0f);
                    mViVolumeView.setVolume(50);
                }
            }
        }
    }

    /**
     * 调用SDK进行编译
     */
    private void compileVideo() {
        // With no clips loaded there is nothing to export, so it shows a toast and returns.
        if (pathList.size() == 0) {
            ViToastUtils.showToast(this, R.string.vi_toast_select_file);
            return;
        }
        isCancel = false;
        //停止预览
        if (getCurrentEngineState() == 3) {
            // Stops the engine when it reports state 3, the state onStreamingEngineStateChanged
            // shows with the pause icon, so the encode does not run during preview.
            stopEngine();
        }
        mRootComplete.setVisibility(View.GONE);
        mTvGeneratePrompt.setVisibility(View.VISIBLE);
        // Random suffix: Math.random() in [0, 1) gives (v × 9 + 1) × 1000 in [1000, 10000), so the
        // int is a four-digit number from 1000 to 9999.
        double v = Math.random();
        v = (v * 9 + 1) * 1000;
        int poss = (int) v;
        String fileName = ViTimeUtils.getWorkTime(System.currentTimeMillis()) + poss + ".mp4";
        m_compilePath = ViGlobal.compileDataPath + "/" + fileName;
        // The thumbnail sits beside the video with the same name and a .THM extension.
        mIconPath = m_compilePath.replace(".mp4", ".THM");
        // The thumbnail is the preview frame at the current playhead, saved before the encode
        // starts and also shown in the overlay.
        Bitmap bitmap = mStreamingContext.grabImageFromTimeline(
                m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), null);
        ViFileUtils.saveBitmapToSDCard(bitmap, mIconPath);
        // Encodes the whole timeline, from 0 to its duration, to m_compilePath. Progress, success
        // and failure come back through onCompileProgress, onCompileFinished and onCompileFailed.
        mStreamingContext.compileTimeline(m_timeline, 0,
                m_timeline.getDuration(), m_compilePath, 256,
                2, 0);
        Glide.with(this).load(bitmap).into(mIvGenerateIcon);

    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // Any state other than 3 starts playback from the current position to the end; state 3
        // stops the engine.
        if (MediaClipManager.getCurrentEngineState(mStreamingContext) != 3) {
            //当前状态不是处在播放状态时调用播放方法
            //播放以getCurrentPosition为起点,以总时长为结束点，播放线程池个数为1
            long startTime, endPos;
            startTime = mStreamingContext.getTimelineCurrentPosition(m_timeline);
            endPos = m_timeline.getDuration();
            // Starting play also hides the edit box, clears the clip selection and closes the
            // panel, so nothing is edited while playing.
            mStreamingContext.playbackTimeline(m_timeline, startTime, endPos, 1, true, 0);
            MediaClipManager.hideDrawRect(mDrawRectView);
            mIvPaly.setImageResource(R.drawable.vib_bj_spzanting);
            isPlayingOrScrolling = true;
            clipVideoAdapter.setSelectPos(-1);
            frameEffectAnimExit(true);
        } else {
            // Stopping here only flips the flag and icon; onPlaybackStopped sets the same two
            // again when the engine reports the stop.
            isPlayingOrScrolling = false;
            mIvPaly.setImageResource(R.drawable.vib_bj_spbofang);

            MediaClipManager.stopEngine(mStreamingContext);
        }
    }


    public void resetUIState() {
        if (m_timeline == null) {
            return;
        }
        // Reads the length after each change to the clips, so the ruler and the half-way test use
        // the new duration.
        totalClipSecond = m_timeline.getDuration() / NS_TIME_BASE;
        mScaleView.setTotalTime(totalClipSecond);
        ViLogUtils.d(TAG, "totalClipSecond:" + totalClipSecond);
        if (mStreamingContext != null && m_timeline != null) {
            // Returns the preview to position 0. The ruler scroll is not changed here.
            MediaClipManager.seekTimeline(mStreamingContext, m_timeline, 0, NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        }
    }

    /**
     * 添加视频
     *
     * @param piclist
     */
    private void appendVideoClip(List<ViAlbumFile> piclist) {
        // Rebuilds the video track from scratch in list order. Any trims, speeds, rotations or
        // transitions on the old clips are not carried over.
        ViLogUtils.d(TAG, "appendVideoClip");
        mVideoTrack.removeAllClips();
        clipVideoList.clear();
        for (int i = 0; i < piclist.size(); i++) {
            addVideoClip(piclist.get(i), false);
        }
        //刷新
        clipVideoAdapter.setNewData(clipVideoList);
        ViLogUtils.d(TAG, "clipVideoList.size:" + clipVideoList.size());
        // Refreshes the total length and seeks to 0 once all clips are on the track.
        resetUIState();

    }

    /**
     * Re-creates each overlay bean's SDK object on the current m_timeline from the bean's saved
     * points and settings, and stores the new object back in the bean. Beans of any type other
     * than 0, 1, 2, 3 and 9 are dropped from the new list.
     */
    private void renewAddEffect() {
        List<MultiItemEntity> list = new ArrayList<>();
        long duration = m_timeline.getDuration();
        NvsTimelineVideoFx nvsTimelineVideoFx;
        // Music clips are re-appended in list order, so their track positions follow the order of
        // the beans.
        for (MultiItemEntity multiItemEntity :
                mediaClipList) {
            ViLogUtils.e("multiItemEntity.getItemType():" + multiItemEntity.getItemType());
            int itemType = multiItemEntity.getItemType();
            switch (itemType) {
                case 0:
                    ViMediaMusicBean viMediaMusicBean = (ViMediaMusicBean) multiItemEntity;

                    String musicPath = viMediaMusicBean.getPath();
                    long inPointTime = viMediaMusicBean.getTrimIn();
                    long outPointTime = viMediaMusicBean.getTrimOut();
                    NvsAudioClip clip = mAudioTrack.appendClip(musicPath, inPointTime, outPointTime);
                    viMediaMusicBean.setNvsAudioClip(clip);
                    list.add(viMediaMusicBean);
                    break;
                case 2:
                    ViMediaTextBean viMediaTextBean = (ViMediaTextBean) multiItemEntity;
                    long inPointCaption = viMediaTextBean.getInPoint();
                    long outPointCaption = viMediaTextBean.getOutPoint();
                    String text = viMediaTextBean.getText();
                    mCaption = m_timeline.addCaption(text, inPointCaption, outPointCaption - inPointCaption, null);
                    try {
                        ViCopyUtil.copyProperties(viMediaTextBean, mCaption);
                        mCaption.applyCaptionStyle(viMediaTextBean.getCaptionStylePackageId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    viMediaTextBean.setCaption(mCaption);
                    list.add(viMediaTextBean);
                    break;

                case 1:
                    ViMediaEffectBean viMediaEffectBean = (ViMediaEffectBean) multiItemEntity;
                    long inPointFx = viMediaEffectBean.getInPoint();
                    long outPointFx = viMediaEffectBean.getOutPoint();
                    String fxPackageId = viMediaEffectBean.getPackageId();

                    // Effect position 8 uses the built-in "Video Echo" effect, matching
                    // startFilterFx and copyEffect; other positions use the saved package id.
                    if (viMediaEffectBean.getPosition() == 8) {
                        nvsTimelineVideoFx = m_timeline.addBuiltinTimelineVideoFx(inPointFx, outPointFx - inPointFx, "Video Echo");
                    } else {
                        nvsTimelineVideoFx = m_timeline.addPackagedTimelineVideoFx(inPointFx, outPointFx - inPointFx, fxPackageId);
                    }
                    viMediaEffectBean.setVideoFx(nvsTimelineVideoFx);
                    list.add(viMediaEffectBean);
                    break;
                case 3:
                    ViMediaStickerBean viMediaStickerBean = (ViMediaStickerBean) multiItemEntity;
                    long inPointSticker = viMediaStickerBean.getInPoint();
                    long outPointSticker = viMediaStickerBean.getOutPoint();
                    String stickerPath = viMediaStickerBean.getAnimatedStickerPackageId();
                    NvsVolume volumeGain = viMediaStickerBean.getVolumeGain();
                    mSticker = m_timeline.addAnimatedSticker(inPointSticker, outPointSticker - inPointSticker, stickerPath);
                    try {
                        ViCopyUtil.copyProperties(viMediaStickerBean, mSticker);
                        mSticker.setVolumeGain(volumeGain.leftVolume, volumeGain.rightVolume);
                        mSticker.setTranslation(viMediaStickerBean.getTranslation());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    viMediaStickerBean.setSticker(mSticker);
                    list.add(viMediaStickerBean);
                    break;
                case 9:
                    list.add((ViMediaEmptyBean) multiItemEntity);
                    break;
            }
        }
        // The rebuilt list replaces the old one, and the adapter gets the new reference.
        mediaClipList.clear();
        mediaClipList = list;
        mediaClipAdapter.setNewData(mediaClipList);
    }

    @Override
    public void onCompileProgress(NvsTimeline timeline, int progress) {
        // Drives the export progress bar with each progress value the engine reports.
        mPbGenerate.setProgress(progress);
    }

    @Override
    public void onCompileFinished(NvsTimeline timeline) {

        // A cancelled export is finished in the background and then deleted, together with its
        // thumbnail.
        if (isCancel) {
            ViFileUtils.deleteSingFile(m_compilePath, this);
            if (mIconPath != null) {
                ViFileUtils.deleteSingFile(mIconPath, this);
            }
        } else {
            ViToastUtils.showToast(this, getString(R.string.vi_toast_generate_success));
            File file = new File(m_compilePath);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            // Asks the media scanner to index the new file so galleries see it.
            sendBroadcast(intent);
            mRootComplete.setVisibility(View.VISIBLE);
            mTvGeneratePrompt.setVisibility(View.GONE);
            mPbGenerate.setVisibility(View.GONE);
            // ViAlbumEvent(0) is posted 500 ms later on a new main-thread Handler, after the scan
            // request has been sent.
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
        // A failure toast is shown in every case; partial files are deleted only when the user had
        // cancelled.
        if (isCancel) {
            ViFileUtils.deleteSingFile(m_compilePath, this);
            if (mIconPath != null) {
                ViFileUtils.deleteSingFile(mIconPath, this);
            }
        }
        mRootGenerateFile.setVisibility(View.GONE);
    }

    @Override
    public void onPlaybackStopped(NvsTimeline timeline) {
        ViLogUtils.d(TAG, "onPlaybackStopped");
        // Also lets ruler scrolling seek and update the label again.
        isPlayingOrScrolling = false;
        mIvPaly.setImageResource(R.drawable.vib_bj_spbofang);
    }

    @Override
    public void onPlaybackEOF(final NvsTimeline timeline) {
        //播放完成
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The background thread only posts to handler, which sends UPDATE_PLAY_SEEKBAR, so
                // resetUIState runs on handler's looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //用Handler向主线程发送更新时间线进度条的消息
                        Message msg = new Message();
                        msg.what = UPDATE_PLAY_SEEKBAR;
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();

    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline timeline) {
    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline timeline) {
    }

    //同步刷新界面进度条
    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long stamp) {
        ViScaleHorizontalScrollView viScaleHorizontalScrollView = mScaleScrollView;
        // Maps the playhead to ruler x; stamp / 1,000,000 / total × (total × widthPerSecond)
        // reduces to seconds × widthPerSecond, so 3,000,000 at 100 px/s scrolls to 300.
        viScaleHorizontalScrollView.smoothScrollTo(Math.round((float) (stamp / NS_TIME_BASE / totalClipSecond *
                (totalClipSecond * widthPerSecond))), 0);
        timeStamp = stamp;
        if (stamp >= totalClipSecond * 500000) {
            //最前
            mIvTolast.setImageResource(R.drawable.vib_bj_zuiqian);
        } else {
            //最后
            mIvTolast.setImageResource(R.drawable.vib_bj_zuihou);
        }
        mTvClipTime.setText(String.format("%.2f", timeStamp / NS_TIME_BASE));
    }

    @Override
    public void onStreamingEngineStateChanged(int state) {
        ViLogUtils.d(TAG, "onStreamingEngineStateChanged:" + state);
        // State 3 shows the pause icon and states 0 and 4 show the play icon; other states leave
        // it unchanged.
        switch (state) {
            case 3:
                mIvPaly.setImageResource(R.drawable.vib_bj_spzanting);
                break;
            case 0:
            case 4:
                mIvPaly.setImageResource(R.drawable.vib_bj_spbofang);
                break;
        }
    }

    /**
     * Removes the timeline and nulls the engine reference. The null check makes a second call,
     * from onDestroy after onBackPressed, do nothing.
     */
    private void destroy_2() {
        if (mStreamingContext != null) {
            mStreamingContext.removeTimeline(m_timeline);
            mStreamingContext = null;
        }
    }

    //对齐点击事件
    @Override
    public void onAlignClick() {
        // Alignment cycles only in caption mode: 0 → 1 → 2 → 0, and DrawRect gets the same index
        // for its icon.
        switch (VIEWMODE) {
            case 1:
                int alignIndex = mCaption.getTextAlignment();
                switch (alignIndex) {
                    case 0:
                        mCaption.setTextAlignment(1);
                        mDrawRectView.setalignIndex(1);
                        break;
                    case 1:
                        mCaption.setTextAlignment(2);
                        mDrawRectView.setalignIndex(2);
                        break;
                    case 2:
                        mCaption.setTextAlignment(0);
                        mDrawRectView.setalignIndex(0);
                        break;
                    default:
                        break;
                }
                // Re-seeks so the new alignment shows in the preview.
                MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
                break;
            default:

                break;
        }
    }

    @Override
    public void onDrag(PointF lastTouchPoit, PointF currentTouchPoit) {
        ViLogUtils.d(TAG, "onDrag");
        // Both touch points are mapped from view pixels into the timeline's canonical space,
        // because that is where captions and stickers move; their difference is the shift.
        PointF lastTouchPoint1 = mLiveWindow.mapViewToCanonical(lastTouchPoit);
        PointF currentTouchPoint1 = mLiveWindow.mapViewToCanonical(currentTouchPoit);
        PointF translatePointXY = new PointF(currentTouchPoint1.x - lastTouchPoint1.x, currentTouchPoint1.y - lastTouchPoint1.y);

        if (VIEWMODE == 1) {
            //调用位移方法
            mCaption.translateCaption(translatePointXY);
            MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
        } else if (VIEWMODE == 2) {
            mSticker.translateAnimatedSticker(translatePointXY);
            MediaClipManager.updateStickerOriCoordinate(mSticker, mLiveWindow, mDrawRectView);
        }
        // Redraws the frame at the current position so the moved object shows at once.
        long timelineCurrentPosition = mStreamingContext.getTimelineCurrentPosition(m_timeline);

        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, timelineCurrentPosition, NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
    }

    @Override
    public void onScaleAndRotate(float scaleFactor, PointF anchor, float deltaAngle) {
        ViLogUtils.d(TAG, "onScaleAndRotate");

        // Captions rotate without an anchor; stickers rotate about the mapped touch anchor. The
        // edit box is then recomputed from the object.
        if (VIEWMODE == 1) {
            mCaption.scaleCaption(scaleFactor, mLiveWindow.mapViewToCanonical(anchor));

            mCaption.rotateCaption(deltaAngle);
            MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
        } else if (VIEWMODE == 2) {
            mSticker.scaleAnimatedSticker(scaleFactor, mLiveWindow.mapViewToCanonical(anchor));
            mSticker.rotateAnimatedSticker(deltaAngle, mLiveWindow.mapViewToCanonical(anchor));
            MediaClipManager.updateStickerOriCoordinate(mSticker, mLiveWindow, mDrawRectView);
        }
        long timelineCurrentPosition = mStreamingContext.getTimelineCurrentPosition(m_timeline);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, timelineCurrentPosition, NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
    }

    @Override
    public void onDel() {
        //根据不同的编辑模式进行字幕或贴纸的删除
        ViLogUtils.d(TAG, "onDel");

        // The box's delete button removes the selected caption or sticker, as the toolbar delete
        // does.
        if (VIEWMODE == 1) {
            deleteCaption();
        } else if (VIEWMODE == 2) {
            deleteSticker();
        }
    }

    @Override
    public void onTouchDown(PointF pointF) {
        //根据不同的编辑模式进行字幕或是动画贴纸的选中
        if (VIEWMODE == 1) {
            // A touch on the preview may switch the selection to another caption or sticker under
            // the finger.
            selectCaption(pointF);
        } else if (VIEWMODE == 2) {
            selectSticker(pointF);
        }
    }

    @Override
    public void onClick() {
        //字幕点击进入文字编辑模式
        if (VIEWMODE == 1) {
            inputCaption();
        }
    }


    /***   贴纸  ****/
    //添加贴纸
    public void addSticker(String packageId) {
        // Puts a new sticker at the playhead. Its length is 5 s, or the time left to the end when
        // less.
        VIEWMODE = 2; //贴纸编辑模式
        mStickerBean = new ViMediaStickerBean();
        long currentPosition = mStreamingContext.getTimelineCurrentPosition(m_timeline);
        // The name inPoint holds a 5 s length (5,000,000 units), not a position.
        long inPoint = (long) (5.0 * NS_TIME_BASE);
        long outPoint = currentPosition + inPoint;
        long duration = m_timeline.getDuration();
        // With a 12 s timeline and the playhead at 9 s, 9 + 5 > 12 gives 3 s; at 2 s it stays 5 s.
        // outPoint is passed to addAnimatedSticker as a length.
        if (outPoint > duration) {
            outPoint = duration - currentPosition;
        } else {
            outPoint = inPoint;
        }
        mSticker = m_timeline.addAnimatedSticker(currentPosition, outPoint, packageId);
        // If the engine could not add the sticker, nothing is added to the list.
        if (mSticker == null) {
            ViLogUtils.e("mCurSticker == null");
            return;
        }
        mStickerBean.setSticker(mSticker);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        MediaClipManager.updateStickerOriCoordinate(mSticker, mLiveWindow, mDrawRectView);
        MediaClipManager.changeStickerViewVisible(mSticker, m_timeline, mStreamingContext, mDrawRectView);
        // The bean is added to the list only after the sticker exists and the edit box is placed.
        addData(mStickerBean);
    }

    /**
     * Replaces the selected sticker with another package over the same time span, and keeps the
     * same bean.
     */
    public void updataSticker(String packageId) {
        VIEWMODE = 2; //贴纸编辑模式
        if (mSticker == null) {
            return;
        }
        long mCurStickerInPoint = mSticker.getInPoint();
        long mCurStickerOutPoint = mSticker.getOutPoint();


        // The old sticker is removed before the new one is added; its in and out points were saved
        // first.
        m_timeline.removeAnimatedSticker(mSticker);

        mSticker = m_timeline.addAnimatedSticker(mCurStickerInPoint, mCurStickerOutPoint - mCurStickerInPoint, packageId);
        if (mSticker == null) {
            ViLogUtils.d(TAG, "mCurSticker == null");
            return;
        }
        mStickerBean.setSticker(mSticker);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        MediaClipManager.updateStickerOriCoordinate(mSticker, mLiveWindow, mDrawRectView);
        MediaClipManager.changeStickerViewVisible(mSticker, m_timeline, mStreamingContext, mDrawRectView);
    }

    //选择贴纸
    private void selectSticker(PointF currentTouchPointA) {
        long currentPosition = mStreamingContext.getTimelineCurrentPosition(m_timeline);
        // Tests only the stickers shown at the playhead, using each one's four corners mapped to
        // view pixels.
        List<NvsTimelineAnimatedSticker> animatedStickersByTimelinePosition = m_timeline.getAnimatedStickersByTimelinePosition(currentPosition);
        for (int i = 0; i < animatedStickersByTimelinePosition.size(); i++) {
            NvsTimelineAnimatedSticker nvsTimelineAnimatedSticker = animatedStickersByTimelinePosition.get(i);
            List<PointF> boundingRectangleVertices = nvsTimelineAnimatedSticker.getBoundingRectangleVertices();
            //根据贴纸的顶点算出识别范围，添加区域判断
            List listPoint = new ArrayList<>();
            for (int j = 0; j < boundingRectangleVertices.size(); j++) {
                listPoint.add(mLiveWindow.mapCanonicalToView(boundingRectangleVertices.get(j)));
            }

            RectF rectF = new RectF();
            Path path = new Path();
            path.moveTo(((PointF) listPoint.get(0)).x, ((PointF) listPoint.get(0)).y);
            path.lineTo(((PointF) listPoint.get(1)).x, ((PointF) listPoint.get(1)).y);
            path.lineTo(((PointF) listPoint.get(2)).x, ((PointF) listPoint.get(2)).y);
            path.lineTo(((PointF) listPoint.get(3)).x, ((PointF) listPoint.get(3)).y);
            path.close();
            path.computeBounds(rectF, true);

            Region region = new Region();
            // Clips the path to its own bounds so the Region can test single pixels inside the
            // rotated quad.
            region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            if (region.contains((int) currentTouchPointA.x, (int) currentTouchPointA.y)) {
                //检测mediaClip
                for (MultiItemEntity multiItemEntity : mediaClipList) {
                    if (multiItemEntity.getItemType() == 3) {
                        ViMediaStickerBean viMediaTextBean = (ViMediaStickerBean) multiItemEntity;
                        NvsTimelineAnimatedSticker sticker = viMediaTextBean.getSticker();
                        // Stickers are matched to beans by value (in, out, package, scale,
                        // rotation), not by reference, so two identical stickers match whichever
                        // bean comes first.
                        if (sticker.getInPoint() == nvsTimelineAnimatedSticker.getInPoint()
                                && sticker.getOutPoint() == nvsTimelineAnimatedSticker.getOutPoint()
                                && sticker.getAnimatedStickerPackageId().equals(nvsTimelineAnimatedSticker.getAnimatedStickerPackageId().toString())
                                && sticker.getScale() == nvsTimelineAnimatedSticker.getScale()
                                && sticker.getRotationZ() == nvsTimelineAnimatedSticker.getRotationZ()
                                ) {
                            int position = mediaClipList.lastIndexOf(multiItemEntity);
                            // Hitting the sticker that is already selected returns at once,
                            // without updating the box.
                            if (currentMediaPosition == position) {
                                return;
                            }
                            mStickerBean = viMediaTextBean;
                            mSticker = sticker;
                            currentMediaPosition = position;
                            mediaClipAdapter.setSelectPos(position);
                            showStickerEditBox();
                            break;
                        }
                    }
                }

            }
        }
    }

    //删除贴纸
    public void deleteSticker() {
        // Does nothing until a sticker bean has been chosen or created.
        if (mStickerBean == null) {
            return;
        }
        // The SDK sticker is removed first; delectData then drops the bean, hides the box and
        // closes the panel.
        m_timeline.removeAnimatedSticker(mSticker);
        delectData(mStickerBean);

        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
    }

    //复制贴纸
    private void copySticker() {
        ViMediaStickerBean viMediaStickerBean = new ViMediaStickerBean();
        if (mSticker == null) {
            return;
        }
        // The copy starts where the original does and lasts 5 s, or the original's full length
        // when that is shorter.
        long inPoint = mSticker.getInPoint();
        long outPoint = inPoint + (long) (5.0 * NS_TIME_BASE);
        long outPointOld = mSticker.getOutPoint();
        // Original at 3–8 s: 3 + 5 = 8 is not past 8, so the copy lasts 5 s. Original at 3–6 s: 8
        // > 6, so it lasts 3 s.
        if (outPoint > outPointOld) {
            outPoint = outPointOld - inPoint;
        } else {
            outPoint = (long) (5.0 * NS_TIME_BASE);
        }
        String animatedStickerPackageId = mSticker.getAnimatedStickerPackageId();
        NvsTimelineAnimatedSticker nvsTimelineAnimatedSticker = m_timeline.addAnimatedSticker(inPoint, outPoint, animatedStickerPackageId);
        viMediaStickerBean.setSticker(nvsTimelineAnimatedSticker);
        try {
            // Copies the settings from the original sticker onto the new one; a failure is printed
            // and the copy keeps its defaults.
            ViCopyUtil.copyProperties(mSticker, nvsTimelineAnimatedSticker);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        MediaClipManager.updateStickerOriCoordinate(mSticker, mLiveWindow, mDrawRectView);
        MediaClipManager.changeStickerViewVisible(mSticker, m_timeline, mStreamingContext, mDrawRectView);
        // The new bean goes in at the selected row, then addData sorts the list.
        addData(viMediaStickerBean, currentMediaPosition);
    }

    /***   滤镜  ****/

    public void startFilterFx(String filterPackageId, int position) {
        // Stops ruler scrolling from seeking while the effect is held down and playback runs.
        isPlayingOrScrolling = true;
        mEffectBean = new ViMediaEffectBean();

        long l = 0;
        l = mStreamingContext.getTimelineCurrentPosition(m_timeline);
        long duration = m_timeline.getDuration();

        // Adds the effect from the playhead with a length equal to the whole timeline; endFilterFx
        // later cuts it at the point where playback is on release.
        if (position == 8) {
            mVideoFx = m_timeline.addBuiltinTimelineVideoFx(l, duration, "Video Echo");
        } else {
            mVideoFx = m_timeline.addPackagedTimelineVideoFx(l, duration, filterPackageId);
        }
        mEffectBean.setVideoFx(mVideoFx);
        // Plays from the playhead so the user sees the effect while holding.
        mStreamingContext.playbackTimeline(m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), -1, 1, true, 0);
        m_is_down = true;
    }

    /**
     * Closes an effect started by startFilterFx: records its name and list position and sets its
     * out point to the current playhead. The playhead is read once for the check and again for the
     * value.
     */
    public void endFilterFx(String name, int position) {
        isPlayingOrScrolling = false;
        if (!m_is_applay) {
            return;
        }
        if (mEffectBean == null) {
            return;
        }
        if (!m_is_down) {
            return;
        }
        NvsTimelineVideoFx effect = mEffectBean.getVideoFx();
        mEffectBean.setName(name);
        mEffectBean.setPosition(position);
        if (effect == null) {
            return;
        }
        // When the playhead is at the end the duration is used, and that equals the playhead
        // anyway.
        long currentTime = m_timeline.getDuration();
        if (mStreamingContext.getTimelineCurrentPosition(m_timeline) != m_timeline.getDuration()) {
            currentTime = mStreamingContext.getTimelineCurrentPosition(m_timeline);
        }
        effect.changeOutPoint(currentTime);
        m_is_down = false;
        // The bean enters the list only once its out point is fixed.
        addData(mEffectBean);
        //收起面板，清除选中item
        frameEffectAnimExit(true);
    }

    /**
     * 删除特效
     */

    public void deleteEffect() {
        // Stops playback before removing the effect, so it is not removed mid-render.
        if (mEffectBean == null) {
            return;
        }
        mStreamingContext.stop();
        m_timeline.removeTimelineVideoFx(mVideoFx);
        delectData(mEffectBean);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
    }

    /**
     * Adds a second effect with the same package or built-in name over the same span as the
     * selected one.
     */
    private void copyEffect() {
        if (mEffectBean == null) {
            return;
        }
        int position = mEffectBean.getPosition();
        mVideoFx = mEffectBean.getVideoFx();
        if (mVideoFx == null) {
            return;
        }
        String effectPackage = mVideoFx.getTimelineVideoFxPackageId();
        NvsTimelineVideoFx fx;

        long inPoint = mVideoFx.getInPoint();
        long outPoint = mVideoFx.getOutPoint();
        if (position == 8) {
            fx = m_timeline.addBuiltinTimelineVideoFx(inPoint, outPoint - inPoint, "Video Echo");
        } else {
            fx = m_timeline.addPackagedTimelineVideoFx(inPoint, outPoint - inPoint, effectPackage);
        }

        ViMediaEffectBean viMediaEffectBean = new ViMediaEffectBean();
        try {
            // Copies settings from the original effect and from its bean; a failure is printed and
            // the copy may lack them.
            ViCopyUtil.copyProperties(mVideoFx, fx);
            ViCopyUtil.copyProperties(mEffectBean, viMediaEffectBean);
            viMediaEffectBean.setVideoFx(fx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts playback from the playhead so the doubled effect is seen.
        mStreamingContext.playbackTimeline(m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), -1, 1, true, 0);
        addData(viMediaEffectBean, currentMediaPosition);
    }

    /***   音乐    ***/
    private void addMusic(ViMusicBean viMusicBean) {
        // Appends the chosen track after any existing music, but only while the audio track is
        // shorter than the video track; otherwise nothing is added.
        if (viMusicBean == null) {
            return;
        }
        long length = viMusicBean.getDuration();
        String musicPath = viMusicBean.getPath();
        long m_musicTime = 0;
        long m_musicOutTime = length;
        mMusicBean = new ViMediaMusicBean();
        ViLogUtils.d(TAG, "m_musicTime:" + m_musicTime + "m_musicOutTime:" + m_musicOutTime + "musicPath:" + musicPath);
        ViLogUtils.d(TAG, "audioTrack.getDuration() :" + mAudioTrack.getDuration() + "videoTrack.getDuration():" + mVideoTrack.getDuration());
        if (mAudioTrack.getDuration() < mVideoTrack.getDuration()) {
            // Appended at its full length; the bean takes its in and out points from the clip the
            // engine made.
            NvsAudioClip clip = mAudioTrack.appendClip(musicPath);
            if (clip == null) {
                return;
            }
            mMusicBean.setNvsAudioClip(clip);
            mMusicBean.setPath(musicPath);
            mMusicBean.setName(viMusicBean.getName());
            mMusicBean.setInPoint(clip.getInPoint());
            mMusicBean.setOutPoint(clip.getOutPoint());
            mMusicBean.setDurtion(viMusicBean.getDuration());

            addData(mMusicBean);
        }
    }

    /**
     * Removes the music by its current track index; the false argument is passed to removeClip
     * along with it.
     */
    public void deleteMusic() {
        if (mMusicBean == null) {
            return;
        }
        mAudioTrack.removeClip(mMusicBean.getNvsAudioClip().getIndex(), false);
        delectData(mMusicBean);
    }


    /*** 字幕  ***/
    private void addCaption(String text) {
        // Adds a caption at the playhead, 5 s long or shorter at the end; with a 12 s timeline and
        // the playhead at 9 s it lasts 3 s.
        VIEWMODE = 1;
        mTextBean = new ViMediaTextBean();
        long currentPosition = mStreamingContext.getTimelineCurrentPosition(m_timeline);
        long inPoint = (long) (5.0 * NS_TIME_BASE);
        // As in addSticker, inPoint holds the 5 s length, and outPoint becomes the length passed
        // to addCaption.
        long outPoint = currentPosition + inPoint;
        long duration = m_timeline.getDuration();
        if (outPoint > duration) {
            outPoint = duration - currentPosition;
        } else {
            outPoint = inPoint;
        }
        mCaption = m_timeline.addCaption(text, currentPosition, outPoint, null);
        mTextBean.setCaption(mCaption);
        //刷新画面
        MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
        MediaClipManager.changeCaptionViewVisible(mDrawRectView, mCaption, m_timeline, mStreamingContext);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        // The box is placed and the frame redrawn before the bean is added.
        addData(mTextBean);
    }

    //删除字幕
    private void deleteCaption() {
        if (mTextBean == null) {
            return;
        }
        // The SDK caption is removed first; delectData then updates the list and closes the panel.
        m_timeline.removeCaption(mCaption);
        delectData(mTextBean);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
    }

    //修改字幕内容
    private void inputCaption() {
        // Opens a text dialog pre-filled with the selected caption's text. On confirm it sets the
        // new text, moves the box and redraws.
        final EditDialogFragment editDialogFragment = EditDialogFragment.newInstance();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        editDialogFragment.show(transaction, "editDialogFragment");
        editDialogFragment.setEditText(mCaption.getText());
        editDialogFragment.setListener(new EditDialogFragment.CommonReminderResultListener() {
            @Override
            public void onCommonMessageResult(boolean confirm) {
                //get message if confirm:
                if (confirm) {
                    String captionText = editDialogFragment.getUserInputText();
                    mCaption.setText(captionText);
                    MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
                    MediaClipManager.changeCaptionViewVisible(mDrawRectView, mCaption, m_timeline, mStreamingContext);
                    MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
                    // Resets the list data so the caption row shows the new text.
                    mediaClipAdapter.setNewData(mediaClipList);
                }
            }
        });
    }

    //选择字幕
    private void selectCaption(PointF currentTouchPointA) {
        long currentPosition = mStreamingContext.getTimelineCurrentPosition(m_timeline);
        List<NvsTimelineCaption> captionsByTimelinePosition = m_timeline.getCaptionsByTimelinePosition(currentPosition);
        // Returns when at most one caption is at the playhead, so a touch can switch only between
        // two or more overlapping captions.
        if (captionsByTimelinePosition.size() <= 1) {
            return;
        }
        for (int i = 0; i < captionsByTimelinePosition.size(); i++) {
            NvsTimelineCaption nvsTimelineCaption = captionsByTimelinePosition.get(i);
            List<PointF> boundingRectangleVertices = nvsTimelineCaption.getBoundingRectangleVertices();
            //根据字幕的顶点算出识别范围，添加区域判断
            List listPoint = new ArrayList<>();
            for (int j = 0; j < boundingRectangleVertices.size(); j++) {
                listPoint.add(mLiveWindow.mapCanonicalToView(boundingRectangleVertices.get(j)));
            }

            RectF rectF = new RectF();
            Path path = new Path();
            path.moveTo(((PointF) listPoint.get(0)).x, ((PointF) listPoint.get(0)).y);
            path.lineTo(((PointF) listPoint.get(1)).x, ((PointF) listPoint.get(1)).y);
            path.lineTo(((PointF) listPoint.get(2)).x, ((PointF) listPoint.get(2)).y);
            path.lineTo(((PointF) listPoint.get(3)).x, ((PointF) listPoint.get(3)).y);
            path.close();
            path.computeBounds(rectF, true);

            Region region = new Region();
            region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            // Same polygon hit test as selectSticker, built from the caption's rotated corners.
            if (region.contains((int) currentTouchPointA.x, (int) currentTouchPointA.y)) {
                //检测mediaClip
                for (MultiItemEntity multiItemEntity : mediaClipList) {
                    if (multiItemEntity.getItemType() == 2) {
                        ViMediaTextBean viMediaTextBean = (ViMediaTextBean) multiItemEntity;
                        NvsTimelineCaption textCaption = viMediaTextBean.getCaption();
                        PointF captionTranslationLis = nvsTimelineCaption.getCaptionTranslation();
                        PointF captionTranslationTex = textCaption.getCaptionTranslation();
                        // Beans are matched by value: in, out, text, translation, font size,
                        // rotation and X scale.
                        if (textCaption.getInPoint() == nvsTimelineCaption.getInPoint()
                                && textCaption.getOutPoint() == nvsTimelineCaption.getOutPoint()
                                && textCaption.getText().toString().equals(nvsTimelineCaption.getText().toString())
                                && captionTranslationTex.x == captionTranslationLis.x
                                && captionTranslationTex.y == captionTranslationLis.y
                                && textCaption.getFontSize() == nvsTimelineCaption.getFontSize()
                                && textCaption.getRotationZ() == nvsTimelineCaption.getRotationZ()
                                && textCaption.getScaleX() == nvsTimelineCaption.getScaleX()
                                ) {
                            // Already selected: returns without refreshing the box.
                            int position = mediaClipList.lastIndexOf(multiItemEntity);
                            if (currentMediaPosition == position) {
                                return;
                            }
                            mTextBean = viMediaTextBean;
                            mCaption = nvsTimelineCaption;
                            currentMediaPosition = position;
                            mediaClipAdapter.setSelectPos(position);
                            showTextEditBox();
                            break;
                        }
                    }
                }

            }
        }
    }

    //复制字幕
    private void copyCaption() {
        // The copy has the same text and start. It lasts 5 s, or runs to the timeline end when the
        // original's out point is past the end.
        ViMediaTextBean iMCaptionBean = new ViMediaTextBean();
        String mCaptionText = mCaption.getText();
        long inPoint = mCaption.getInPoint();
        long outPoint = inPoint + (long) (5 * NS_TIME_BASE);
        long oldOutPoint = mCaption.getOutPoint();

        long oldInPoint = mCaption.getInPoint();
        long duration = m_timeline.getDuration();
        if (oldOutPoint > duration) {
            outPoint = duration - oldInPoint;
        } else {
            outPoint = (long) (5 * NS_TIME_BASE);
        }
        NvsTimelineCaption captionNew = m_timeline.addCaption(mCaptionText, oldInPoint, outPoint, null);
        iMCaptionBean.setCaption(captionNew);
        try {
            // Copies the caption settings; the font is set separately afterwards from the
            // original's font file.
            ViCopyUtil.copyProperties(mCaption, captionNew);
        } catch (Exception e) {
            e.printStackTrace();
        }
        captionNew.setFontByFilePath(mCaption.getFontFilePath());
        MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
        MediaClipManager.changeCaptionViewVisible(mDrawRectView, mCaption, m_timeline, mStreamingContext);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        // Inserted at the selected row, then sorted by addData.
        addData(iMCaptionBean, currentMediaPosition);
    }

    //字幕风格操作

    /**
     * 添加字幕风格
     *
     * @param styleFxPackageId : styleFxPackageId
     */

    public void setFontStyle(String styleFxPackageId) {
        // Null applies only the empty id. A non-null id applies the empty id first and then the
        // given package.
        if (styleFxPackageId == null) {
            mCaption.applyCaptionStyle("");
        } else {
            mCaption.applyCaptionStyle("");
            mCaption.applyCaptionStyle(styleFxPackageId);
        }

        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        // The box is recomputed after the style change, because a style can change the caption's
        // size.
        if (mCaption != null) {
            MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
        }
    }

    /**
     * 设置字幕颜色
     *
     * @param color
     */

    public void setFontColor(int color) {
        // Converts the int colour to NvsColor; the alpha is kept as given.
        NvsColor color1 = MediaClipManager.convertHexToRGB(color);
        mCaption.setTextColor(color1);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
    }

    public void setFontAlpha(int alpha) {
        NvsColor textColor = mCaption.getTextColor();
        // Maps a 0–100 slider to 0.0–1.0 on the current colour; 50 gives 0.5.
        textColor.a = alpha / 100.0f;
        mCaption.setTextColor(textColor);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
    }

    public void setFontStrokeColor(int color) {
        // Fully transparent white means no outline: drawing is turned off and the method returns
        // without seeking, so the preview may show the outline until the next redraw.
        if (Color.parseColor("#00ffffff") == color) {
            mCaption.setDrawOutline(false);
            return;
        }
        if (!mCaption.getDrawOutline()) {
            mCaption.setDrawOutline(true);
            // The first time an outline is turned on it starts at width 3.
            mCaption.setOutlineWidth(3);
        }
        NvsColor color1 = MediaClipManager.convertHexToRGB(color);
        mCaption.setOutlineColor(color1);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
    }

    public void setFontStrokeWidth(int strokeWidth) {
        // Width changes are ignored while no outline is drawn.
        if (!mCaption.getDrawOutline()) {
            return;
        }

        // Integer math: a slider value of 50 gives 3, 100 gives 6, and anything below 17 gives 0.
        mCaption.setOutlineWidth(strokeWidth * 6 / 100);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);

    }

    public void setFontStrokeAlpha(int alpha) {
        if (!mCaption.getDrawOutline()) {
            return;
        }
        // Outline alpha uses the same 0–100 to 0.0–1.0 mapping as setFontAlpha.
        NvsColor outlineColor = mCaption.getOutlineColor();
        outlineColor.a = alpha / 100.0f;
        mCaption.setOutlineColor(outlineColor);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
    }

    public void setFontface(int index) {
        // Index 1 loads the font bundled in assets; every other index passes an empty path.
        if (index == 1) {
            mCaption.setFontByFilePath("assets:/font/font.ttf");
        } else {
            mCaption.setFontByFilePath("");
        }
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
    }

    /***   视频序列   ***/

    public void deleteVideoClip() {
        // Stops the engine when it reports state 3, before the track changes.
        if (getCurrentEngineState() == 3) {
            stopEngine();
        }
        // The same index is removed from pathList and the track, and the bean from clipVideoList,
        // so the three stay aligned.
        pathList.remove(currentVideClipPosition);
        clipVideoList.remove(mClipVideoBean);
        mVideoTrack.removeClip(currentVideClipPosition, false);
        //重置
        frameEffectAnimExit(true);
        // Every row is redrawn because the indexes and transition icons after the removed clip
        // have shifted.
        clipVideoAdapter.notifyDataSetChanged();
        resetUIState();
        //没有文件了
        if (clipVideoAdapter.getItemCount() == 0) {
            // After the last clip is removed the preview is cleared and the editor returns to the
            // add-media state.
            mLiveWindow.clearVideoFrame();
            changeAddMediaLayout(false);
        }
    }

    /**
     * Duplicates the selected file. The copy is inserted at currentVideClipPosition in pathList,
     * the track and clipVideoList.
     */
    private void copyVideoClip() {
        //添加文件
        ViAlbumFile viAlbumFile = new ViAlbumFile();
        // The copy goes in at the selected index, so it comes before the original, which moves up
        // by one.
        ViAlbumFile bean = pathList.get(currentVideClipPosition);
        changeAddMediaLayout(true);
        try {
            ViCopyUtil.copyProperties(bean, viAlbumFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pathList.add(currentVideClipPosition, viAlbumFile);
        // Inserts the same file again on the track; trim, speed and rotation from the original
        // clip are not carried over.
        addVideoClip(viAlbumFile, true);
        clipVideoAdapter.setNewData(clipVideoList);
        resetUIState();
    }

    /**
     * 裁剪VideoClip
     *
     * @param isIn ture:裁剪左部  false:裁剪右部
     */
    public void cropVideoClip(boolean isIn) {
        // Cuts the selected clip at the playhead, removing either the part before it (isIn) or the
        // part after it. Nothing happens when the playhead is outside the clip.
        mClipVideoBean.setCrop(true);
        long inPoint = mVideoClip.getInPoint();
        long outPoint = mVideoClip.getOutPoint();
        if (timeStamp >= inPoint && timeStamp <= outPoint) {
            if (isIn) {
                //剪切左部
                long cropIn = (long) Math.floor((timeStamp - inPoint) * mVideoClip.getSpeed() + 0.5);
                if (cropIn <= 0) {
                    return;
                }
                // Keeps at least ViClipVideoAdapter.minTrim of source after the cut.
                if (cropIn >= (mVideoClip.getTrimOut() - mVideoClip.getTrimIn()) - ViClipVideoAdapter.minTrim) {
                    cropIn = (mVideoClip.getTrimOut() - mVideoClip.getTrimIn()) - ViClipVideoAdapter.minTrim;
                }
                ViLogUtils.d(TAG, "cropIn:" + cropIn);
                mVideoClip.changeTrimInPoint(mVideoClip.getTrimIn() + cropIn, true);

                // After a left cut the clip still starts at inPoint, so the ruler scrolls there.
                mScaleScrollView.smoothScrollTo((int) (widthPerSecond * inPoint / NS_TIME_BASE), 0);
            } else {
                //剪切右部
                ViLogUtils.d(TAG, " getTrimOut----" + (mVideoClip.getTrimOut() / mVideoClip.getSpeed()));
                // Moves the trim-out back by the source length of the part after the playhead
                // at the clip speed, minus 1 us.
                long cropOut = (long) (mVideoClip.getTrimOut() - (outPoint - timeStamp) * mVideoClip.getSpeed() - 1);
                ViLogUtils.d(TAG, " dcropOut" + (outPoint - timeStamp) / NS_TIME_BASE);
                ViLogUtils.d(TAG, " cropOut" + (cropOut) / NS_TIME_BASE);
                // Example: trimOut 10,000,000, out 8,000,000, playhead 6,000,000, speed 1 gives
                // 7,999,999. A playhead at or past the end gives nothing to cut, so it returns.
                if (cropOut >= mVideoClip.getTrimOut()) {
                    return;
                }
                // Keeps at least minTrim between trim-in and trim-out, and then scrolls the ruler
                // to the clamped end.
                if (cropOut <= (mVideoClip.getTrimIn()) + ViClipVideoAdapter.minTrim) {
                    cropOut = mVideoClip.getTrimIn() + ViClipVideoAdapter.minTrim;
                    mScaleScrollView.smoothScrollTo((int) (widthPerSecond * (inPoint + cropOut) / NS_TIME_BASE), 0);

                }
                mVideoClip.changeTrimOutPoint(cropOut, true);
                // For the last clip the playhead goes to 0; otherwise it goes just before the
                // shortened clip's end.
                if (currentVideClipPosition == (clipVideoList.size() - 1)) {
                    timeStamp = 0;
                } else {
                    timeStamp = (mVideoClip.getOutPoint() - 1);
                    ViLogUtils.d(TAG, "getOutPoint:" + mVideoClip.getOutPoint());
                }
                // Seeks with flag value 4 here, unlike the other seeks in this class.
                MediaClipManager.seekTimeline(mStreamingContext, m_timeline, timeStamp, 4);
            }
            ViLogUtils.e(TAG, "after:" +
                    "timeStamp:" + timeStamp +
                    "getInPoint:" + mVideoClip.getInPoint() +
                    ",outPoint:" + mVideoClip.getOutPoint() +
                    "getTrimIn:" + mVideoClip.getTrimIn() +
                    "getTrimOut:" + mVideoClip.getTrimOut());
            // Redraws every row so the cut clip's thumbnails and the rows after it are updated.
            clipVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 1.添加文件；2.向媒体轨道添加媒体序列对象
     */
    private void addVideoClip(ViAlbumFile bean, boolean isCopy) {
        //对图片进行压缩编译
        if (bean.getPath().contains("jpg") || bean.getPath().contains("png") || bean.getPath().contains("jpeg")
                || bean.getPath().contains("gif") || bean.getPath().contains("bmp")) {
            // Image files are sent to the converter; the test looks for an extension anywhere in
            // the path, not only at its end.
            MediaClipManager.imageCompress(bean.getPath(), m_imgConvertor, ViGlobal.compileDataPath);
        }

        NvsVideoClip nvsVideoClip;
        // Copies are inserted at currentVideClipPosition; normal loads are appended. If the engine
        // returns no clip, no bean is made.
        if (isCopy) {
            nvsVideoClip = mVideoTrack.insertClip(bean.getPath(), currentVideClipPosition);
        } else {
            nvsVideoClip = mVideoTrack.appendClip(bean.getPath());
        }
        if (nvsVideoClip == null) {
            return;
        }
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> seqDescArray = new ArrayList<>();
        // 构造 thumbnail view 的参数
        NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc seqDesc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
        // 视频的路径
        seqDesc.mediaFilePath = bean.getPath();
        // 从素材的哪个 trimIn 点开始展示
        seqDesc.trimIn = 0;

        // The thumbnail strip covers the clip's trimmed source length from 0, and its timeline
        // length from 0.
        seqDesc.trimOut = nvsVideoClip.getTrimOut() - nvsVideoClip.getTrimIn();
        // 从时间线的哪个点开始展示
        seqDesc.inPoint = 0;
        // 展示到时间线的哪个点
        seqDesc.outPoint = nvsVideoClip.getOutPoint() - nvsVideoClip.getInPoint();
        ViLogUtils.d(TAG, "clip.getTrimIn():" + nvsVideoClip.getTrimIn() + "clip.getTrimOut():" + nvsVideoClip.getTrimOut() / NS_TIME_BASE);

        seqDesc.stillImageHint = false;
        // 加入到对象数组中
        seqDescArray.add(seqDesc);
        // Thumbnail scale in pixels per unit, e.g. 100 px/s gives 0.0001.
        Double pixelPerMicrosecond = widthPerSecond / NS_TIME_BASE;
        final ViMediaClipVideoBean viviClip = new ViMediaClipVideoBean();
        viviClip.setVideoClip(nvsVideoClip);
        // Sets the mode for the area the source frame does not cover; the value is passed as
        // given.
        nvsVideoClip.setSourceBackgroundMode(1);
        viviClip.setPixelPerMicrosecond(pixelPerMicrosecond);
        viviClip.setSequenceDescs(seqDescArray);
        // The bean list is kept in the same index order as the track.
        if (isCopy) {
            clipVideoList.add(currentVideClipPosition, viviClip);
        } else {
            clipVideoList.add(viviClip);
        }
    }

    //设置序列的速度

    public void setVideoClipSpeed(double speed, boolean isFinish) {
        // Changes speed at once on every call, while the thumbnail scale and total length are
        // updated only when isFinish is true.
        mClipVideoBean.setCrop(false);
        ViLogUtils.d(TAG, "speed:" + speed);
        mVideoClip.changeSpeed(speed, true);
        double pixelPerMicrosecond = 1.0 * widthPerSecond / NS_TIME_BASE;
        if (isFinish) {
            if (speed > 1) {
                // Both branches divide by speed: at speed 2 each unit takes half as many pixels,
                // so thumbnails fit the shorter timeline span.
                mClipVideoBean.setPixelPerMicrosecond(pixelPerMicrosecond / speed);
            } else {
                mClipVideoBean.setPixelPerMicrosecond(pixelPerMicrosecond / speed);
            }
            // Redraws only the changed clip row, then reloads the total length and seeks to 0.
            clipVideoAdapter.notifyItemChanged(currentVideClipPosition);
            resetUIState();
        }
    }

    /**
     * Replaces every effect on the clip with a single beauty effect at the given strength; a
     * filter set from the settings screen is removed too.
     */
    public void setVideoClipBeauty(double intensity) {
        if (mVideoClip != null) {
            mVideoClip.removeAllFx();//移除所有特效
            NvsVideoFx beautyFx = mVideoClip.insertBeautyFx(0);
            beautyFx.setFloatVal("Beauty", intensity);//设置美颜强度
            resetUIState();
        }

    }

    /**
     * Steps the extra rotation through 0–3 with wrap-around: 3 turned right gives 0, 0 turned left
     * gives 3.
     */
    public void setRotate(boolean left) {
        int rotation = mVideoClip.getExtraVideoRotation();
        if (left) {
            rotation--;
        } else {
            rotation++;
        }
        if (rotation > 3) {
            rotation = 0;
        } else if (rotation < 0) {
            rotation = 3;
        }
        mVideoClip.setExtraVideoRotation(rotation);
        long timelineCurrentPosition = mStreamingContext.getTimelineCurrentPosition(m_timeline);
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, timelineCurrentPosition, NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);

    }

    //按位置插入后重新排序
    private void addData(MultiItemEntity bean, int firstEnter) {
        // A position above 0 inserts there; 0 or a negative value appends.
        if (firstEnter > 0) {
            mediaClipList.add(firstEnter, bean);
        } else {
            mediaClipList.add(bean);
        }
        // Collections.sort is stable, so the insert position only decides the order among items
        // the comparator ranks equal.
        java.util.Collections.sort(mediaClipList, mComparator);
        mediaClipAdapter.setNewData(mediaClipList);
        ViLogUtils.d(TAG, "mediaClipList.size:" + mediaClipList.size());
    }

    /**
     * Appends, sorts and refreshes the list.
     */
    private void addData(MultiItemEntity bean) {
        mediaClipList.add(bean);
        java.util.Collections.sort(mediaClipList, mComparator);
        mediaClipAdapter.setNewData(mediaClipList);

        ViLogUtils.d(TAG, "mediaClipList.size:" + mediaClipList.size());
    }

    /**
     * Removes the bean by equality, hides the box and closes the panel with the selection cleared.
     */
    private void delectData(MultiItemEntity bean) {
        // Removes the first equal bean; the SDK object is removed by the caller before this runs.
        mediaClipList.remove(bean);
        mediaClipAdapter.setNewData(mediaClipList);
        MediaClipManager.hideDrawRect(mDrawRectView);
        frameEffectAnimExit(true);
    }

    /**
     * 设置转场
     *
     * @param packageId
     */
    public void setPackagedTransition(String packageId, int type, int position) {
        // Stores the choice on the clip bean so the transition fragment can show it again later.
        mClipVideoBean.setTransitionType(type);
        mClipVideoBean.setPosition(position);
        ViLogUtils.d(TAG, "packageId:" + packageId);
        // Type 0 uses a packaged transition; any other type treats packageId as a built-in
        // transition name.
        if (mClipVideoBean.getTransitionType() == 0) {
            mVideoTrack.setPackagedTransition(currentTransitionPosition, packageId);
        } else {
            mVideoTrack.setBuiltinTransition(currentTransitionPosition, packageId);
        }
        // Highlights the icon on the row after the transition, the row whose icon was tapped.
        clipVideoAdapter.setSelectTransition(currentTransitionPosition + 1);
        long timelineCurrentPosition = mStreamingContext.getTimelineCurrentPosition(m_timeline);
        // Redraws the frame at the current position with the new transition.
        mStreamingContext.seekTimeline(m_timeline, timelineCurrentPosition, 1, NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
    }

    /***   Fragment   ***/
    public void frameEffectAnimExit(boolean isClearSelect) {
        //收起面板，清除选中item
        mSlideLayout.hide();
        // Clears the open flag at once, unlike frameEffectAnimEnter, which sets its flag after
        // starting the fade.
        isShowFragment = false;
        // false keeps the highlighted row and the volume bar, as the undo button needs.
        if (isClearSelect) {
            mediaClipAdapter.setSelectPos(-1);
            clipVideoAdapter.setSelectPos(-1);
            isItemSelect = false;
            mLlRootVolume.setVisibility(View.GONE);
        }
        mLlAddEffect.setVisibility(View.VISIBLE);
        mLlAddEffect.setEnabled(true);
        // Fades the add-item bar back in over 100 ms.
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(mLlAddEffect, "alpha", 0f, 1.0f);
        objectAnimator2.setDuration(100).start();
        clipVideoAdapter.setSelectTransition(-1);
        // Puts the three toolbar buttons back to undo, jump-to-end and settings icons.
        mIvAntiRetreat.setImageResource(R.drawable.selector_mediafile_chonzuo);
        mIvTolast.setImageResource(R.drawable.vib_bj_zuihou);
        mIvSetting.setImageResource(R.drawable.selector_mediafile_shezi);
    }

    /**
     * 底部面板动画进入
     */
    private void frameEffectAnimEnter() {
        // Converts bottomHeight from dp to pixels for the slide layout.
        int height = ViUIUtils.dip2px(this, bottomHeight);
        isItemSelect = true;
        //显示底部的面板
        mSlideLayout.show(height);

        // Fades out the add-item bar in 100 ms, then disables and hides it so it takes no taps
        // under the panel.
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(mLlAddEffect, "alpha", 1.0f, 0f);
        objectAnimator2.setDuration(100).start();
        objectAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLlAddEffect.setEnabled(false);
                mLlAddEffect.setVisibility(View.INVISIBLE);
            }
        });
        // From here the toolbar buttons act as copy, delete and save, matching the icons set next.
        isShowFragment = true;
        mIvAntiRetreat.setImageResource(R.drawable.selector_mediafile_fuzhi);
        mIvTolast.setImageResource(R.drawable.selector_mediafile_delete);
        mIvSetting.setImageResource(R.drawable.selector_mediafile_save);
    }

    /**
     * 设置音量
     */
    private void setVolumeValue() {

        // Shows the volume bar for the selected video clip or music clip, chosen by isSelectClip.
        mLlRootVolume.setVisibility(View.VISIBLE);
        NvsVolume volumeGain;
        if (isSelectClip) {
            volumeGain = mVideoClip.getVolumeGain();
            mTvVolume.setText(R.string.vi_tv_video_volume);
        } else {
            volumeGain = mAudioClip.getVolumeGain();
            mTvVolume.setText(R.string.vi_tv_audio_volume);
        }
        //0把音量设置成0  1.0设置原来的音量  2.0双倍原有音量
        int volume = Math.round(volumeGain.leftVolume / 0.08f);
        // Inverse of the slider mapping: gain 4.0 / 0.08 rounds to 50; gain 0.3 gives 4, which
        // shows the muted icon.
        mViVolumeView.setVolume(volume);
        if (volume <= 4) {
            mIvVolume.setImageResource(R.drawable.vib_bj_yinyuejyl);
        } else {
            mIvVolume.setImageResource(R.drawable.vib_bj_yinyueyl);
        }
    }

    /**
     * Redraws the frame, places the box around the selected sticker and switches the fragment to
     * replacing the selected sticker.
     */
    private void showStickerEditBox() {
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        MediaClipManager.updateStickerOriCoordinate(mSticker, mLiveWindow, mDrawRectView);
        MediaClipManager.changeStickerViewVisible(mSticker, m_timeline, mStreamingContext, mDrawRectView);
        mStickerFragment.setUpdata(true);
    }

    /**
     * Redraws the frame, places the box around the selected caption and hands that caption to the
     * text fragment.
     */
    private void showTextEditBox() {
        MediaClipManager.seekTimeline(mStreamingContext, m_timeline, mStreamingContext.getTimelineCurrentPosition(m_timeline), NvsStreamingContext.STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER);
        MediaClipManager.updateCaptionCoordinate(mCaption, mLiveWindow, mDrawRectView);
        MediaClipManager.changeCaptionViewVisible(mDrawRectView, mCaption, m_timeline, mStreamingContext);
        mTextFragment.setCaption(mCaption);
    }

    /**
     * Locks the ruler and the list against scrolling, the same lock the long-drag code applies.
     */
    public void itemStartScroll() {
        mScaleScrollView.setScrollable(false);
        mScaleScrollView.setMove(true);
        mediaClipLayoutManager.setScrollEnabled(false);
    }

    /**
     * Undoes itemStartScroll, giving scrolling back to the ruler and the list.
     */
    public void itemStopScroll() {
        mScaleScrollView.setScrollable(true);
        mScaleScrollView.setMove(false);
        mediaClipLayoutManager.setScrollEnabled(true);
    }

    /**
     * Returns the engine's state number, compared against 3 before stopping.
     */
    private int getCurrentEngineState() {
        return mStreamingContext.getStreamingEngineState();
    }

    /**
     * Does nothing once destroy_2 has cleared the engine reference.
     */
    private void stopEngine() {
        if (mStreamingContext != null) {
            mStreamingContext.stop();
        }
    }

    /**
     * Engine callback with no action here.
     */
    @Override
    public void onFinished() {
    }

    /**
     * Conversion results are not used; addVideoClip adds the original path to the track right
     * after it starts the conversion.
     */
    @Override
    public void onImageConversionFinished(String inImagePath, String outImagePath, boolean result) {
    }

    /**
     * Passes the zoom and its step to the ruler and redraws it.
     */
    @Override
    public void onScaleChange(float scale, float dScale) {
        mScaleView.setScale(scale);
        mScaleView.setdScale(dScale);
        mScaleView.invalidate();
    }

    /**
     * On zoom, stores the new width and pushes the new pixels per unit into every clip bean and
     * both adapters, so thumbnails and overlay bars resize together.
     */
    @Override
    public void onWidthPerSecond(double width) {
        widthPerSecond = width;
        for (int i = 0; i < clipVideoList.size(); i++) {
            clipVideoList.get(i).setPixelPerMicrosecond(width / NS_TIME_BASE);

        }
        clipVideoAdapter.setWidthPerSecond(width);
        clipVideoAdapter.notifyDataSetChanged();

        mediaClipAdapter.setWidthPerSecond(width);
        mediaClipAdapter.notifyDataSetChanged();
    }

    //根据设置计算导出分辨率
    private void compressionWidth() {
        //获取视频的最大宽高
        if (mSettingsBean == null) {
            // Without a settings bean the sizes stay as they are; onActivityResult creates one
            // before calling this.
            return;
        }
        // Starts from the largest width and the largest height found in all files, possibly from
        // different files.
        compileWidth = ViFileInfo.getMaxMediaWidth(pathList);
        compileHeight = ViFileInfo.getMaxMediaHeight(pathList);
        //决定分辨率
        float ratio = compileWidth * 1.0f / compileHeight;
        ViLogUtils.d(TAG, "source--->compileWidth:" + compileWidth + "compileHeight:" + compileHeight);
        // Halves both sides above 4K area: 4096×2160 becomes 2048×1080. The ratio was taken before
        // halving.
        if (compileWidth * compileHeight > RES_4K) {
            //宽高减半
            compileWidth = compileWidth / 2;
            compileHeight = compileHeight / 2;
        }
        ViLogUtils.d(TAG, "beifore--->compileWidth:" + compileWidth + "compileHeight:" + compileHeight);

        // Choice 0 keeps the size; 1 makes it square on the shorter side; 2 and 3 set one side
        // from the other for 16:9 or 9:16.
        int positionRes = mSettingsBean.getResolutionPosition();
        switch (positionRes) {
            case 0:
                //最好分辨率
                compileWidth = compileWidth;
                // Example: 1080×1920 portrait with choice 1 gives 1080×1080; 1280×720 with choice
                // 3 gives width (int)(720 × 0.5625) = 405.
                compileHeight = compileHeight;
                break;
            case 1:
                //长宽比1:1
                if (ratio >= 1) {
                    //横向
                    compileWidth = compileHeight;
                } else {
                    //竖向
                    compileHeight = compileWidth;
                }
                break;
            case 2:
                //16：9全屏
                if (ratio >= 1) {
                    //模式 长截取
                    compileWidth = (int) (compileHeight * 1.7777778f);
                } else {
                    //模式 宽性截取
                    compileHeight = (int) (compileWidth * 0.5625);
                }
                break;
            case 3:
                //9：16全屏
                if (ratio >= 1) {
                    //横模式 长截取
                    compileWidth = (int) (compileHeight * 0.5625f);
                } else {
                    //竖模式 长截取
                    compileHeight = (int) (compileWidth * 1.7777778f);
                }
                break;
            default:
                break;

        }
        // Rounds the height down to even and the width down to a multiple of 4; 405 becomes 404,
        // 1920 stays.
        if (compileHeight % 2 != 0) {
            compileHeight = compileHeight - (compileHeight % 2);
        }
        if (compileWidth % 4 != 0) {
            compileWidth = compileWidth - (compileWidth % 4);
        }
        ViLogUtils.d(TAG, "after--->compileWidth:" + compileWidth + "compileHeight:" + compileHeight);

    }

    /**
     * Row that the overlay list should end up showing at its top after a two-step scroll.
     */
    private int mIndex = 0;//要移动到的位置
    /**
     * Set when the target row is below the visible ones; the scroll listener then does the second
     * step.
     */
    private boolean move = false;//记录是否需要执行移动

    private void move(int n) {
        // Positions outside the adapter range are ignored.
        if (n < 0 || n >= mediaClipAdapter.getItemCount()) {//判断移动位置是否在合理范围内
            return;
        }
        ViLogUtils.e("n : " + n);
        mIndex = n;
        // Stops any fling so its momentum does not fight the new scroll.
        mMediaRecyclerView.stopScroll();
        smoothMoveToPosition(n);

    }

    private void smoothMoveToPosition(int n) {

        //先获取第一个和最后一个可见项的位置
        int firstItem = mediaClipLayoutManager.findFirstVisibleItemPosition();
        // Chooses the scroll step from where the target row sits compared with the visible rows.
        int lastItem = mediaClipLayoutManager.findLastVisibleItemPosition();
        //然后区分情况
        if (n <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            mMediaRecyclerView.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = mMediaRecyclerView.getChildAt(n - firstItem).getTop();
            // A visible row is moved to the top by scrolling the list by that row's current top
            // offset.
            mMediaRecyclerView.smoothScrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            mMediaRecyclerView.smoothScrollToPosition(n);
            //这里这个变量是用在RecyclerView滚动监听里面的
            move = true;
        }
    }

    //RecyclerView滚动监听
    class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Runs once, when the scroll set up by smoothMoveToPosition comes to rest, and clears
            // the flag.
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE) {
                move = false;
                //获取要置顶的项在当前屏幕的位置，mIndex是记录的要置顶项在RecyclerView中的位置
                int n = mIndex - mediaClipLayoutManager.findFirstVisibleItemPosition();
                // The target may not be laid out after the scroll; then no second scroll happens.
                if (0 <= n && n < mMediaRecyclerView.getChildCount()) {
                    //获取要置顶的项顶部离RecyclerView顶部的距离
                    int top = mMediaRecyclerView.getChildAt(n).getTop();
                    //最后的移动
                    mMediaRecyclerView.smoothScrollBy(0, top);
                }
            }
        }

        /**
         * Adds nothing to the base scroll handling.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }
}
