/*
 * Adds a cover image and a custom layout, icons and visibility rules to the GSY standard player.
 * loadCoverImage records the cover URL and fallback resource, and startWindowFullscreen replays
 * them on the fullscreen copy. The thumbnail layout is shown at init in some states. It can be
 * shown but not hidden through setViewShowState, and onSurfaceUpdated hides it once video draws.
 */
package com.telnevia.edit.customize.videoPlayer;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telnevia.edit.R;
import com.telnevia.edit.utils.ViLogUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.io.File;

public class ViMediaFileGSYVideoPlayer extends StandardGSYVideoPlayer {
    private static final String TAG = "CustomGSYVideoPlayer";
    ImageView mCoverImage;
    String mCoverOriginUrl;
    int mDefaultRes;

    public ViMediaFileGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ViMediaFileGSYVideoPlayer(Context context) {
        super(context);
    }

    public ViMediaFileGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void init(Context context) {
        super.init(context);
        mCoverImage = (ImageView)findViewById(R.id.thumbImage);
        // States -1, 0 and 7 are as numbered by the base class; in other states the layout keeps
        // its inherited visibility.
        if (null != mThumbImageViewLayout &&
                (mCurrentState == -1 ||
                        mCurrentState == 0 ||
                        mCurrentState == 7)) {
            mThumbImageViewLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_player_mediafile;
    }


    public void loadCoverImage(String url, int res) {
        mCoverOriginUrl = url;
        mDefaultRes = res;
        // Glide's frame option takes microseconds, so this asks for the frame at one second; res
        // serves as both the placeholder and the error image.
        Glide.with(getContext().getApplicationContext())
                .setDefaultRequestOptions(
                        new RequestOptions()
                                .frame(1000000)
                                .centerCrop()
                                .error(res)
                                .placeholder(res))
                .load(url)
                .into(mCoverImage);
    }


    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ViLogUtils.d(TAG, "startWindowFullscreen");
        GSYBaseVideoPlayer player = super.startWindowFullscreen(context, actionBar, statusBar);
        // The cast relies on the base class building the fullscreen player from this class; before
        // any loadCoverImage call, the values copied are null and 0.
        ViMediaFileGSYVideoPlayer mediaFileGSYVideoPlayer = (ViMediaFileGSYVideoPlayer) player;
        mediaFileGSYVideoPlayer.loadCoverImage(mCoverOriginUrl, mDefaultRes);
        return player;
    }


    @Override
    public int getEnlargeImageRes() {
        return R.drawable.selector_video_full_screen;
    }

    @Override
    public int getShrinkImageRes() {
        return R.drawable.selector_photo_cancel;
    }



    @Override
    protected boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title, boolean isLooping) {
        return super.setUp(url, cacheWithPlay, cachePath, title, isLooping);
    }


    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        ViMediaFileGSYVideoPlayer gsyVideoPlayer = (ViMediaFileGSYVideoPlayer) super.showSmallVideo(size, actionBar, statusBar);
        // The floating small window gets no start button: it is hidden and that copy's field is
        // cleared.
        gsyVideoPlayer.mStartButton.setVisibility(GONE);
        gsyVideoPlayer.mStartButton = null;
        return gsyVideoPlayer;
    }


    //画面更新后隐藏封面
    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        // INVISIBLE keeps the layout's space; since setViewShowState ignores hide requests for it,
        // this is where the cover gets hidden.
        if (null != mThumbImageViewLayout && mThumbImageViewLayout.getVisibility() == View.VISIBLE) {
            mThumbImageViewLayout.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected boolean isShowNetConfirm() {
        return false;
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        // Hide requests for the thumbnail layout are dropped, so base-class state changes can show
        // the cover but never hide it.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    public void setShowFullAnimation(boolean show) {
        // The argument is ignored, so the full-screen animation stays off.
        super.setShowFullAnimation(false);
    }

}
