/*
 * Lists the device's music in a three-column grid under letter headers, previews one track at a
 * time with a single MediaPlayer, and returns the chosen track to the caller. initView binds the
 * views, then initData builds the sectioned list and creates the player, then initListener wires
 * the seek bar, the completion callback and the letter bar. Tapping a track calls setData, which
 * prepares and starts the player and starts a timer. Every 100 ms the timer posts a message to the
 * handler, which moves the seek bar and updates the time text on the main thread. The isplaying
 * flag is shared by the click handler, the timer task and the completion listener.
 */
package com.telnevia.edit.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telnevia.edit.R;
import com.telnevia.edit.adapter.ViMusicAdapter;
import com.telnevia.edit.base.ViMediaBaseActivity;
import com.telnevia.edit.customize.ViSideBar;
import com.telnevia.edit.model.ViMusicBean;
import com.telnevia.edit.model.ViSectionMusicBean;
import com.telnevia.edit.mssdk.MediaClipManager;
import com.telnevia.edit.utils.ViLogUtils;
import com.telnevia.edit.utils.ViTimeUtils;
import com.telnevia.edit.utils.ViToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViMusicActivity extends ViMediaBaseActivity implements View.OnClickListener {

    private static final String TAG = "ViMusicActivity";
    /**
     * Result code handed to setResult when a track is chosen; the caller tells this result apart
     * by this value.
     */
    public static final int RESULTCODE_MUSIC = 22;

    private GridLayoutManager mManager;
    private MediaPlayer mp;
    private ViMusicAdapter musicAdapter = null;
    /**
     * Header and track entries sit in one flat list, so an index here equals the adapter position
     * used by the click handler and by currentPositon.
     */
    private List<ViSectionMusicBean> data = new ArrayList<>();
    /**
     * Also read on the timer thread, so progress ticks are skipped while paused.
     */
    private boolean isplaying = false;
    /**
     * Index into data of the selected track; -1 means none, and the add button then does nothing.
     */
    private int currentPositon = -1;
    private TimerTask m_timerTask;
    private Timer m_timer;
    /**
     * Length of the current track in milliseconds, taken from the prepared player.
     */
    private long musicDurtion;


    private static final int MSG_PROGRESS_UPDATE = 1;

    //Back、miSeekBar、play/Stop、name、add、duration、RecyclerView、init_hint_tv、TextView、side_bar
    private ImageView mIvClipMusicBack;
    private SeekBar mSbClipMusic;
    private ImageView mIvClipMusicPlay;
    private TextView mTvClipMusicName;
    private ImageView mIvClipMusicAdd;
    private TextView mTvClipMusicDuration;

    private RecyclerView mRecyclerView;
    private TextView mTvMusicInit;
    private TextView mDialog;
    private ViSideBar mSidebar;



    @Override
    protected int getContentView() {
        return R.layout.ac_clip_music;
    }

    @Override
    protected void initView() {
        super.initView();


        mIvClipMusicBack = (ImageView) findViewById(R.id.iv_clip_music_back);//返回
        mRecyclerView = (RecyclerView) findViewById(R.id.musicRecyclerview);//音乐リスト
        mSbClipMusic = (SeekBar) findViewById(R.id.sb_clip_music);//进度条
        mIvClipMusicPlay = (ImageView) findViewById(R.id.iv_clip_music_play);//播放按钮
        mTvClipMusicName = (TextView) findViewById(R.id.tv_clip_music_name);//音乐名
        mIvClipMusicAdd = (ImageView) findViewById(R.id.iv_clip_music_add);// 添加
        mTvClipMusicDuration = (TextView) findViewById(R.id.tv_clip_music_duration);// 持続時間
        mTvMusicInit = (TextView) findViewById(R.id.tv_music_init);//初期表示テキスト
        mDialog = (TextView) findViewById(R.id.tv_dialog);// 選択中の文字を表示します
        mSidebar = (ViSideBar) findViewById(R.id.sidebar);//A-Z,リスト右の文字索引バー
        // initData must run first: initListener uses mp and musicAdapter, which are only created
        // there.
        initData();
        initListener();
    }

    private void initData() {
        // 文字索引バーの配列を加えます
        mSidebar.setDatas(mDatas);
        mSidebar.setTextView(mDialog);//ダイアログを重ねます
        // 頭文字ごとにセクションヘッダーを挿入します
        ViMusicBean beanBase = null;
        StringBuilder mFirstLetter = new StringBuilder();

        List<ViMusicBean> musicList = MediaClipManager.getMusicData(this);
        for (ViMusicBean bean : musicList) {
            beanBase = bean;
            if (!mFirstLetter.toString().equals(beanBase.getLetters())) {
                mFirstLetter = new StringBuilder(beanBase.getLetters());
                ViSectionMusicBean sectionHeader = new ViSectionMusicBean(true, mFirstLetter.toString());
                data.add(sectionHeader);
            }
            ViSectionMusicBean sectionContent = new ViSectionMusicBean(beanBase);
            data.add(sectionContent);
        }

        musicAdapter = new ViMusicAdapter(ViMusicActivity.this, data);
        mManager = new GridLayoutManager(this, 3);//设置三列
        mRecyclerView.setLayoutManager(mManager);//レイアウトマネージャー
        mRecyclerView.setAdapter(musicAdapter);//リストアダプタ
        musicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Headers are ignored, so only a track can become the current selection.
                ViSectionMusicBean sectionMusicBean = data.get(position);
                if (sectionMusicBean.isHeader) {
                    return;
                }
                currentPositon = position;
                ViMusicBean bean = sectionMusicBean.t;
                mTvClipMusicName.setText(bean.getName());
                // The player controls are shown before loading; if setData fails, onPlayFailed
                // hides them again.
                controlView(true);
                setData(bean.getPath());
            }
        });
        // One player is created and reused; setData resets it for each new track.
        if (mp == null) {
            mp = new MediaPlayer();
        }

    }

    private void initListener() {
        //ドラッグバーイベント
        mSbClipMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The handler's own setProgress calls also land here, with fromUser false; without
                // this check every tick would seek. Progress is in milliseconds because the max is
                // set to the duration.
                if (fromUser) {
                    mp.seekTo(progress);
                }
            }
        });
        //リスト再生の完了
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //音楽終了
                if (mp != null) {
                    // Resets the play state so the next press of the play button restarts the
                    // track from the start.
                    isplaying=false;
                    mSbClipMusic.setProgress(0);//秒バー0に設定
                    mIvClipMusicPlay.setImageResource(R.drawable.vib_bj_yybofang);
                    mp.pause();
                }
            }
        });
        //A-Z
        mSidebar.setOnTouchingLetterChangedListener(new ViSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = musicAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // An offset of 0 puts the letter's header at the top of the grid.
                    mManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        mIvClipMusicBack.setOnClickListener(this);//返回
        mIvClipMusicAdd.setOnClickListener(this);//保存
        mIvClipMusicPlay.setOnClickListener(this);//音楽操作
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    private void controlView(boolean start) {
        if (start) {
            mIvClipMusicPlay.setVisibility(View.VISIBLE);
            mSbClipMusic.setVisibility(View.VISIBLE);
            mTvClipMusicDuration.setVisibility(View.VISIBLE);
            mTvClipMusicName.setVisibility(View.VISIBLE);
            mTvMusicInit.setVisibility(View.GONE);
        } else {
            mIvClipMusicPlay.setVisibility(View.GONE);
            mSbClipMusic.setVisibility(View.GONE);
            mTvClipMusicDuration.setVisibility(View.GONE);
            mTvClipMusicName.setVisibility(View.GONE);
            mTvMusicInit.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_clip_music_back) {//返回
            back();
        } else if (id == R.id.iv_clip_music_add) {//保存
            if (currentPositon == -1) {
                return;
            }
            // The selected bean travels back as the "mediaMusic" extra.
            ViMusicBean mediaMusic = data.get(currentPositon).t;
            Intent intent = new Intent(this, ViMediaClipActivity.class);
            intent.putExtra("mediaMusic", mediaMusic);
            // The result uses the custom code 22 rather than RESULT_OK, before the activity
            // closes.
            setResult(RESULTCODE_MUSIC, intent);//选中音乐返回
            back();
        } else if (id == R.id.iv_clip_music_play) {//再生（一時停止）
            // With no music on the device there is nothing to play, so only a toast is shown.
            if (data.size() == 0) {//リスト null
                ViToastUtils.showToast(this, getResources().getString(R.string.vi_music_null));
            } else {
                // Toggles between playing and paused, keeping the flag and the button icon in
                // step.
                if (!isplaying) {
                    //再生
                    isplaying = true;
                    mp.start();
                    mIvClipMusicPlay.setImageResource(R.drawable.vib_bj_yyzanting);
                } else {
                    //一時停止
                    isplaying = false;
                    mp.pause();
                    mIvClipMusicPlay.setImageResource(R.drawable.vib_bj_yybofang);
                }
            }
        }
    }

    /**
     * reset returns the player to the idle state, which is required before a new data source can
     * be set. prepare is synchronous and blocks the main thread until the file is ready.
     */
    private void setData(String path) {
        isplaying = true;
        try {
            mp.reset();
            mp.setDataSource(path);
            mp.prepare();
            mp.start();

            // Progress polling starts only once playback has begun.
            startTimer();
            // The time text is reset to zero for the new track.
            String replace = "0:" + "00";
            mTvClipMusicDuration.setText(replace);
            //秒バー最大
            mSbClipMusic.setMax(mp.getDuration());
            //アイコンを再生する
            mIvClipMusicPlay.setImageResource(R.drawable.vib_bj_yyzanting);
            // Read after prepare; before that the player has no duration to report.
            musicDurtion = mp.getDuration();
            ViLogUtils.d(TAG, "musicDurtion:" + musicDurtion);

        } catch (IllegalStateException e) {
            e.printStackTrace();
            ViLogUtils.d(TAG, "getMessage:" + e.getMessage());
            // An unreadable file or a bad player state sends the screen back to its empty state.
            onPlayFailed();
        } catch (IOException e) {
            e.printStackTrace();
            onPlayFailed();
        }
    }

    /**
     * Stops polling, clears the player and the selection, and hides the controls, so add and play
     * behave as if nothing were picked.
     */
    private void onPlayFailed() {
        isplaying = false;
        stopTimer();
        mp.reset();
        currentPositon = -1;
        mIvClipMusicPlay.setImageResource(R.drawable.vib_bj_yybofang);
        controlView(false);
    }

    //リアルタイムの開始
    private void startTimer() {
        // A cancelled Timer or TimerTask cannot be scheduled again. stopTimer nulls both, so fresh
        // ones are always built below.
        stopTimer();
        if (m_timer == null) {
            m_timer = new Timer();
        }

        if (m_timerTask == null) {
            m_timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (!isplaying) {
                        return;
                    }
                    handler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
                }
            };
        }

        if (m_timer == null || m_timerTask == null) {
            return;
        }
        // No initial delay, then one run every 100 ms on the Timer's own thread. The run only
        // posts a message, so views are touched on the main thread alone.
        m_timer.schedule(m_timerTask, 0, 100);
    }

    //スクロールバープログレスタイマーストップ
    private void stopTimer() {
        //タイマータスクの取り消し
        if (m_timer != null) {
            // Cancelling the Timer ends its thread; nulling it lets startTimer create a new one.
            m_timer.cancel();
            m_timer = null;
        }
        if (m_timerTask != null) {
            m_timerTask.cancel();
            m_timerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The player is stopped only if it is playing, then released and nulled. The handler
        // checks for null, so a late tick after this does nothing.
        super.onDestroy();
        isplaying = false;
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
        stopTimer();
    }


    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS_UPDATE:
                    if (mp != null) {
                        mSbClipMusic.setProgress(mp.getCurrentPosition());
                        // The position in milliseconds is divided as an integer into whole
                        // seconds: 75300 ms passes "75" to formattingTime.
                        mTvClipMusicDuration.setText(ViTimeUtils.formattingTime("" + mp.getCurrentPosition() / 1000));
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through back() so the slide-down exit animation plays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

        private void back() {
            //下へ退出するアニメーション
            finish();
            // No enter animation; the closing activity slides out downward. This must follow
            // finish() to apply to this transition.
            overridePendingTransition(0, R.anim.anim_activity_bottom_out);
        }

        /**
         * Letters for the side index bar: 27 entries, A to Z followed by "#".
         */
        public static String[] mDatas = new String[]{"A", "B", "C", "D", "E", "F", "G",
                "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
                "T", "U", "V", "W", "X", "Y", "Z", "#"};

    }
