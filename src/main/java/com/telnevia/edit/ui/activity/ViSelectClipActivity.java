/*
 * Lets the user choose which stretch of a video to use for a fixed-length clip, taken either from
 * the video passed in or from another video in the device album. The incoming ViSmartClipBean
 * supplies a path and trim points, and their difference becomes a length that every later
 * selection keeps. A single-track timeline previews the current file in the LiveWindow, while the
 * timeline editor shows its thumbnails and a draggable span. Playback callbacks scroll the
 * thumbnails, and scroll or trim changes seek the preview. Tapping the select button returns the
 * current path and trim points to the caller as RESULT_OK.
 */
package com.telnevia.edit.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.ViMediaAlbumAdapter;
import com.telnevia.edit.base.ViMediaBaseActivity;
import com.telnevia.edit.model.ViSectionAlbumFileBean;
import com.telnevia.edit.model.ViSmartClipBean;
import com.telnevia.edit.model.album.ViAlbumFile;
import com.telnevia.edit.model.album.ViAlbumFolder;
import com.telnevia.edit.model.album.ViMediaReadTask;
import com.telnevia.edit.mssdk.LiveWindow;
import com.telnevia.edit.mssdk.MediaClipManager;
import com.telnevia.edit.mssdk.timelineeditor.NvsTimelineEditor;
import com.telnevia.edit.mssdk.timelineeditor.NvsTimelineTimeSpan;
import com.telnevia.edit.utils.ViAlbumComparator;
import com.telnevia.edit.utils.ViFileInfo;
import com.telnevia.edit.utils.ViLogUtils;
import com.telnevia.edit.utils.ViTimeUtils;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ViSelectClipActivity extends ViMediaBaseActivity implements NvsStreamingContext.PlaybackCallback2, NvsStreamingContext.PlaybackCallback {

    private static final int REQUEST_SELECT_CLIP = 100;

    private LiveWindow mLiveWindow;
    private NvsTimelineEditor mTimelineEditor;

    private TextView tv_title_bar_left;
    private ImageView iv_title_bar_right;
    private TextView tv_select;

    private RecyclerView mRecyclerview;
    private ViMediaAlbumAdapter mAdapter;
    private List<ViAlbumFile> albumFiles;
    private List<ViSectionAlbumFileBean> mVideoList;


    private NvsStreamingContext mStreamingContext;
    private NvsTimeline mTimeline; //一条时间线对象
    private NvsVideoTrack mVideoTrack; //一条轨道
    public static long NS_TIME_BASE = 1000000;
    NvsTimelineTimeSpan m_timelineTimeSpan;
    private ViMediaReadTask mediaReadTask;

    private NvsMultiThumbnailSequenceView mMultiThumbnailSequenceView;


    private long m_trimIn;
    private long m_trimOut;
    private long mDurtion;

    private String mPath;

    @Override
    protected int getContentView() {
        // The streaming context is set up here, as the layout is requested, so that
        // createTimeline, seeking and playback all have a context to work with.
        mStreamingContext = NvsStreamingContext.init(this, MediaClipManager.getAuthiorString(), 1);
        return R.layout.ac_select_clip;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * 初始化视图，获取控件ID
     */
    @Override
    protected void initView() {
        super.initView();
        mLiveWindow = (LiveWindow) findViewById(R.id.livewindow);
        mTimelineEditor = (NvsTimelineEditor) findViewById(R.id.timeline_editor);
        tv_title_bar_left = (TextView) findViewById(R.id.tv_title_bar_left);
        iv_title_bar_right = (ImageView) findViewById(R.id.iv_title_bar_right);
        tv_select = (TextView) findViewById(R.id.tv_select);
        mRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);

        tv_title_bar_left.setText(getString(R.string.vi_please_select_clip));
        tv_title_bar_left.setTextSize(12);
        iv_title_bar_right.setImageResource(R.drawable.selector_settings_back);

        mMultiThumbnailSequenceView = mTimelineEditor.getMultiThumbnailSequenceView();

        // initData must run before initListener, because the listener setup adds the trim span
        // from m_trimIn/m_trimOut and uses the timeline that initData creates.
        initData();
        initListener();
    }

    /**
     * 视频处理逻辑
     */
    private void initData() {
        albumFiles = new ArrayList<>();
        // Precondition: the launching intent must carry a ViSmartClipBean under "bean", and the
        // result is not checked for null before it is used.
        ViSmartClipBean bean = getIntent().getParcelableExtra("bean");
        mPath = bean.getPath();
        m_trimIn = bean.getTrimIn();
        m_trimOut = bean.getTrimOut();
        // mDurtion is the fixed clip length, in the same units as the trim points; for example,
        // trim in 2,000,000 and trim out 5,000,000 give 3,000,000, and picking a new album video
        // keeps this length.
        mDurtion = m_trimOut - m_trimIn;

        mVideoList = new ArrayList<>();
        mAdapter = new ViMediaAlbumAdapter(R.layout.item_media_file, R.layout.item_section_edit_header, mVideoList, this);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        mRecyclerview.setLayoutManager(manager);
        mRecyclerview.setAdapter(mAdapter);
        ((SimpleItemAnimator) mRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        // The callback flattens every folder's files into albumFiles and builds the grouped list,
        // so the grid stays empty until the callback runs.
        mediaReadTask = new ViMediaReadTask(this, 1, new ViMediaReadTask.Callback() {
            @Override
            public void onScanCallback(ArrayList<ViAlbumFolder> albumFolders) {
                for (int i = 0; i < albumFolders.size(); i++) {
                    albumFiles.addAll(albumFolders.get(i).getViAlbumFiles());
                }
                refreshAlbum(albumFiles);
            }
        });
        mediaReadTask.execute();
        // Order matters: initSequenceView reads clip 0 of the track that createTimeline fills, and
        // the seek needs the timeline to exist.
        createTimeline();
        initSequenceView();
        seekTimeline(0, 2);
    }

    /**
     * 添加监听器
     */
    private void initListener() {
        m_timelineTimeSpan = mTimelineEditor.addTimeSpan(m_trimIn, m_trimOut);
        mLiveWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the preview toggles playback: in any state other than playback it plays
                // from the current position to the end of the timeline, and during playback it
                // stops.
                int engineState = getCurrentEngineState();
                if (engineState != NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                    long timelineCurrentPosition = mStreamingContext.getTimelineCurrentPosition(mTimeline);
                    mStreamingContext.playbackTimeline(mTimeline, timelineCurrentPosition, mTimeline.getDuration(),
                            NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, true, 0);
                } else {
                    stopEngine();
                }
            }
        });

        mTimelineEditor.setOnScrollListener(new NvsTimelineEditor.OnScrollChangeListener() {
            @Override
            public void onScrollX(long time) {
                // While playback is driving the scroll, the flag is true, so the programmatic
                // scroll does not seek back into the running playback.
                if (isPlayOrSeekBarState)
                    return;
                seekTimeline(time, 2);
            }
        });
        //视频拉拽的监听
        mMultiThumbnailSequenceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch on the thumbnails marks scrolling as user-driven again, so the scroll
                // listener goes back to seeking; returning false leaves the touch to the view
                // itself.
                isPlayOrSeekBarState = false;
                return false;
            }
        });

        m_timelineTimeSpan.setOnChangeListener(new NvsTimelineTimeSpan.OnTrimInChangeListener() {
            @Override
            public void onChange(long inPointUs, boolean isDrag) {
                m_trimIn = inPointUs;
                seekTimeline(m_trimIn, 2);
            }
        });

        m_timelineTimeSpan.setOnChangeListener(new NvsTimelineTimeSpan.OnTrimOutChangeListener() {
            @Override
            public void onChange(long outPointUs, boolean isDrag) {
                m_trimOut = outPointUs;
                // Seeks one unit before the out point, so the preview shows a frame that is still
                // inside the span.
                seekTimeline(m_trimOut - 1, 2);
            }
        });

        iv_title_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViLogUtils.e("mPath:" + mPath);
                // The result carries whichever path and trim points are current at the moment of
                // the tap.
                ViSmartClipBean bean = new ViSmartClipBean(mPath, m_trimIn, m_trimOut);
                Intent intent = new Intent(ViSelectClipActivity.this, ViSmartMediaActivity.class);
                intent.putExtra("bean", bean);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // A single Random instance is shared by every item click and is used to place the new
        // span.
        Random random = new Random();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ViSectionAlbumFileBean albumFileBean = mVideoList.get(position);
                if (albumFileBean.isHeader) {
                    return;
                }
                ViAlbumFile albumFile = albumFileBean.t;
                // Videos shorter than the required length are ignored; the album duration is
                // scaled by NS_TIME_BASE (1,000,000) before it is compared with mDurtion.
                if ((albumFile.getDuration() * NS_TIME_BASE) < mDurtion){
                    return;
                }
                // Clearing the selection first keeps at most one item selected.
                mAdapter.deselectAll();
                mAdapter.toggleSelection(position);
                mPath = albumFile.getPath();



                // The track is reset so it holds only the tapped video; the thumbnails are then
                // rebuilt from it and the preview returns to the start.
                mVideoTrack.removeAllClips();
                mVideoTrack.appendClip(mPath).setSourceBackgroundMode(1);
                initSequenceView();
                seekTimeline(0, 2);
                float mrandomDouble  = random.nextFloat();
                // The span gets a random start inside the room the video leaves: for example, a
                // duration of 10,000,000, an mDurtion of 3,000,000 and a random value of 0.5 give
                // mailDura 7,000,000, trim in 3,500,000 and trim out 6,500,000.
                long dura = ViFileInfo.getLocalVideoTime(mPath, ViSelectClipActivity.this)*1000;
                long mailDura =  (dura- mDurtion );
                m_trimIn = (long) (mailDura * mrandomDouble);
                m_trimOut = m_trimIn+mDurtion;
                m_timelineTimeSpan = mTimelineEditor.addTimeSpan(m_trimIn, m_trimOut);
            }
        });


    }

    /**
     * True while playback position callbacks are scrolling the thumbnails, and false again after
     * the user touches them; the scroll listener seeks only while it is false.
     */
    private boolean isPlayOrSeekBarState = false;


    /**
     * 创建一条时间线 添加视频轨道 视频素材
     */
    private void createTimeline() {
        // The output is fixed at 1280x720 with square pixels, 25 fps and 48 kHz stereo audio,
        // whatever the source video is.
        NvsVideoResolution resolution = new NvsVideoResolution();

        resolution.imageWidth = 1280;
        resolution.imageHeight = 720;
        resolution.imagePAR = new NvsRational(1, 1);
        //设置帧率
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioResolution = new NvsAudioResolution();
        audioResolution.sampleRate = 48000;
        audioResolution.channelCount = 2;


        mTimeline = mStreamingContext.createTimeline(resolution, videoFps, audioResolution);
        // Binding the timeline to the LiveWindow lets seeks render in the preview, and registering
        // both callback interfaces routes playback events to onPlaybackEOF and
        // onPlaybackTimelinePosition.
        mStreamingContext.connectTimelineWithLiveWindow(mTimeline, mLiveWindow);
        mStreamingContext.setPlaybackCallback(this);
        mStreamingContext.setPlaybackCallback2(this);

        mVideoTrack = mTimeline.appendVideoTrack();
        mVideoTrack.appendClip(mPath).setSourceBackgroundMode(1);
    }

    /**
     * Describes one thumbnail sequence from clip 0 of the track, so the track must already hold a
     * clip, and sizes the editor to the timeline's full duration.
     */
    private void initSequenceView() {
        List<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> timelineSequenceViewMap = new ArrayList<>();
        NvsClip clip = mVideoTrack.getClipByIndex(0);
        NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
        desc.mediaFilePath = mPath;
        desc.trimIn = clip.getTrimIn();
        desc.trimOut = clip.getTrimOut();
        desc.inPoint = clip.getInPoint();
        desc.outPoint = clip.getOutPoint();
        desc.stillImageHint = false;
        timelineSequenceViewMap.add(desc);
        mTimelineEditor.initTimelineEditor(timelineSequenceViewMap, mTimeline.getDuration());
    }

    private void refreshAlbum(List<ViAlbumFile> data_time) {
        // Sorts the albumFiles field, which is the same list the scan callback passes in, so the
        // loop below walks the files in sorted order.
        ViAlbumComparator albumComparator = new ViAlbumComparator();
        //排序
        Collections.sort(albumFiles, albumComparator);

        // Starts as a single space, so the first file always opens a new group header.
        String formatCTime = " ";
        for (ViAlbumFile file : data_time) {
            //获取格式后的时间
            String tempTime = ViTimeUtils.getFormateTime(file.getAddDate() + (long) 5000000);
            //设置上次时间变量
            file.setFormatCTime(tempTime);
            //判断是不是同一天，不是同一天就添加不同的组组
            if (!formatCTime.equals(tempTime)) {
                formatCTime = tempTime;
                mVideoList.add(new ViSectionAlbumFileBean(true, formatCTime));
            }
            //排查图片和视频，只支持视频的选择和显示
            if (file.getMediaType() != 2) continue;
            mVideoList.add(new ViSectionAlbumFileBean(file));
        }
        //设置数据
        mAdapter.setNewData(mVideoList);
    }

    @Override
    public void onPlaybackEOF(NvsTimeline timeline) {
        // When playback reaches the end, both the thumbnails and the preview go back to the start.
        mMultiThumbnailSequenceView.fullScroll(View.FOCUS_LEFT);
        seekTimeline(0, 2);
    }

    /**
     * 停止播放
     */
    private void stopEngine() {
        // The null check covers the case where destroy_2 has already cleared the context.
        if (mStreamingContext != null) {
            mStreamingContext.stop();
        }
    }

    /**
     * 获取当前引擎状态
     */
    private int getCurrentEngineState() {
        return mStreamingContext.getStreamingEngineState();
    }


    private void seekTimeline(long timestamp, int seekShowMode) {
        mStreamingContext.seekTimeline(mTimeline, timestamp, NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, seekShowMode);
    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline timeline) {

    }

    @Override
    public void onPlaybackStopped(NvsTimeline timeline) {

    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long timestamp) {
        if (mMultiThumbnailSequenceView != null) {
            // Setting the flag before scrolling stops the scroll listener from seeking in response
            // to this scroll.
            isPlayOrSeekBarState = true;
            // Maps time to pixels in proportion to the sequence width; for example, timestamp
            // 2,000,000 of an 8,000,000 duration with a width of 1000 gives scrollX 250.
            int scrollX = Math.round(((float) timestamp / (float) mTimeline.getDuration()) * mTimelineEditor.getSequenceWidth());
            mMultiThumbnailSequenceView.smoothScrollTo(scrollX, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The timeline is removed before the activity finishes; after this the context field is
        // null.
        destroy_2();
        super.onBackPressed();
    }

    private void destroy_2() {
        mStreamingContext.removeTimeline(mTimeline);
        mStreamingContext = null;
    }
}
