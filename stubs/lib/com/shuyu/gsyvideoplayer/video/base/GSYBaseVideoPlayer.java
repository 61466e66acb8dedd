// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which the registry does not serve: a
// frame that inflates its layout (ids "start", "thumb", "surface_container", "fullscreen"), shows
// a cover until the first frame, plays its url with android.media.MediaPlayer on a TextureView, and
// opens a full-window or small copy of itself in the activity's content view.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;

/**
 * Plays the set url in an inflated layout. clickStartIcon pauses, resumes or calls startPlayLogic,
 * depending on the state. startPlayLogic puts a fresh TextureView in the surface container and
 * prepares a new MediaPlayer, which gets its surface once the texture is available. setUp must
 * come first, since it supplies the url. The fullscreen button opens a copy built through the
 * subclass's (Context, Boolean) constructor and adds it to the activity's content view; without
 * that constructor the copy fails with IllegalStateException.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = -1;
    protected View mStartButton;
    protected ViewGroup mThumbImageViewLayout;
    protected ViewGroup mTextureViewContainer;
    protected ImageView mFullscreenButton;
    protected String mUrl;
    protected boolean mLooping;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mShowFullAnimation = true;
    private MediaPlayer mPlayer;
    private Surface mSurface;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    private View find(String name) {
        return findViewById(getResources().getIdentifier(name, "id", getContext().getPackageName()));
    }

    protected void init(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        mStartButton = find("start");
        mThumbImageViewLayout = (ViewGroup) find("thumb");
        mTextureViewContainer = (ViewGroup) find("surface_container");
        mFullscreenButton = (ImageView) find("fullscreen");
        if (mStartButton != null) {
            mStartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartIcon();
                }
            });
        }
        if (mFullscreenButton != null) {
            mFullscreenButton.setImageResource(mIfCurrentIsFullscreen ? getShrinkImageRes() : getEnlargeImageRes());
            mFullscreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIfCurrentIsFullscreen) {
                        GSYVideoManager.backFromWindowFull(getContext());
                    } else {
                        startWindowFullscreen(getContext(), false, false);
                    }
                }
            });
        }
    }

    public int getEnlargeImageRes() {
        return 0;
    }

    public int getShrinkImageRes() {
        return 0;
    }

    /**
     * cacheWithPlay, cachePath and title are ignored in this stub, unlike GSYVideoPlayer, which
     * uses them for caching while playing and for the title.
     */
    protected boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title, boolean isLooping) {
        mUrl = url;
        mLooping = isLooping;
        mCurrentState = CURRENT_STATE_NORMAL;
        return true;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title, false);
    }

    protected boolean isShowNetConfirm() {
        return true;
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setShowFullAnimation(boolean show) {
        mShowFullAnimation = show;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    protected void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        } else {
            startPlayLogic();
        }
    }

    public void startPlayLogic() {
        GSYVideoManager.instance().setCurrentPlayer(this);
        mCurrentState = CURRENT_STATE_PREPAREING;
        setViewShowState(mStartButton, INVISIBLE);
        if (mTextureViewContainer != null) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
            mTextureViewContainer.removeAllViews();
            mTextureViewContainer.addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mUrl);
            mPlayer.setLooping(mLooping);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    mCurrentState = CURRENT_STATE_PLAYING;
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mCurrentState = CURRENT_STATE_AUTO_COMPLETE;
                    setViewShowState(mStartButton, VISIBLE);
                }
            });
            mPlayer.prepareAsync();
        } catch (Exception e) {
            mCurrentState = CURRENT_STATE_ERROR;
            setViewShowState(mStartButton, VISIBLE);
        }
    }

    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PLAYING;
    }

    public void onVideoPause() {
        if (mPlayer != null && mCurrentState == CURRENT_STATE_PLAYING) {
            mPlayer.pause();
            mCurrentState = CURRENT_STATE_PAUSE;
            setViewShowState(mStartButton, VISIBLE);
        }
    }

    public void onVideoResume() {
        if (mPlayer != null && mCurrentState == CURRENT_STATE_PAUSE) {
            mPlayer.start();
            mCurrentState = CURRENT_STATE_PLAYING;
            setViewShowState(mStartButton, INVISIBLE);
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mCurrentState = CURRENT_STATE_NORMAL;
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
    }

    public void onSurfaceUpdated(Surface surface) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        onSurfaceUpdated(mSurface);
    }

    static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private GSYBaseVideoPlayer copyInto(Context context, ViewGroup.LayoutParams lp, boolean full) {
        try {
            GSYBaseVideoPlayer copy = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, full);
            copy.setUp(mUrl, false, null, null, mLooping);
            ViewGroup content = activityOf(context).findViewById(android.R.id.content);
            content.addView(copy, lp);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * actionBar and statusBar are ignored here, and the copy only gets setUp, so it starts idle.
     * GSYVideoPlayer hides those bars on request and carries the playback over to the full-window
     * player.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer full = copyInto(context, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
        GSYVideoManager.instance().setFullWindowPlayer(full);
        return full;
    }

    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        return copyInto(getContext(), new LayoutParams(size.x, size.y, Gravity.BOTTOM | Gravity.END), false);
    }
}
