// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): keeps the one player that plays and the
// full-window copy, pauses, resumes and releases them.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoManager {
    private static GSYVideoManager sInstance;
    private GSYBaseVideoPlayer mPlayer;
    private GSYBaseVideoPlayer mFullWindowPlayer;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    public void setCurrentPlayer(GSYBaseVideoPlayer player) {
        if (mPlayer != null && mPlayer != player) {
            mPlayer.release();
        }
        mPlayer = player;
    }

    public void setFullWindowPlayer(GSYBaseVideoPlayer player) {
        mFullWindowPlayer = player;
    }

    /** 0 while a player is active, else -1. */
    public int getPlayPosition() {
        return mPlayer != null ? 0 : -1;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isInPlayingState();
    }

    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        if (manager.mPlayer != null) {
            manager.mPlayer.release();
            manager.mPlayer = null;
        }
    }

    public static boolean backFromWindowFull(Context context) {
        GSYVideoManager manager = instance();
        if (manager.mFullWindowPlayer == null) {
            return false;
        }
        GSYBaseVideoPlayer full = manager.mFullWindowPlayer;
        manager.mFullWindowPlayer = null;
        if (manager.mPlayer == full) {
            releaseAllVideos();
        }
        ((ViewGroup) full.getParent()).removeView(full);
        return true;
    }

    public static void onPause() {
        if (instance().mPlayer != null) {
            instance().mPlayer.onVideoPause();
        }
    }

    public static void onResume() {
        if (instance().mPlayer != null) {
            instance().mPlayer.onVideoResume();
        }
    }
}
