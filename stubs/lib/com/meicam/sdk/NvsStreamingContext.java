// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: the engine. It keeps timelines, "plays" one by moving its position every frame (40 ms) and calling back, "seeks" by setting the position, grabs a plain picture, and "compiles" by reporting progress and writing a plain text description of the timeline to the output file. The SDK licence given to init is read and never taken as valid (this stand-in has no way to validate one), so every output is marked as watermarked, as an unlicensed SDK marks it.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

/**
 * Play, seek and compile share one current timeline and position and run their steps on the main
 * looper; the size-mode, grade, bitrate, flag, preload and proxy-scale arguments are never read
 * here, whereas the SDK uses them to decide how it renders and encodes.
 */
public class NvsStreamingContext {
    public static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    public static final int STREAMING_ENGINE_STATE_SEEKING = 4;
    public static final int STREAMING_ENGINE_STATE_COMPILE = 5;
    public static final int STREAMING_ENGINE_SEEK_FLAG_SHOW_CAPTION_POSTER = 2;
    public static final int STREAMING_ENGINE_SEEK_FLAG_SHOW_ANIMATED_STICKER_POSTER = 4;
    public static final int VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE = 1;
    public static final int STREAMING_CONTEXT_FLAG_SUPPORT_4K_EDIT = 1;
    public static final int COMPILE_VIDEO_RESOLUTION_GRADE_CUSTOM = 256;
    public static final int COMPILE_BITRATE_GRADE_HIGH = 2;

    /** A still image (or a source whose length cannot be read) lasts this long. */
    static final long IMAGE_DURATION = 4_000_000;
    private static final long FRAME = 40_000;

    static NvsStreamingContext sInstance;

    private final Context context;
    private final NvsAssetPackageManager assetPackageManager;
    private final boolean licenceValid;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STREAMING_ENGINE_STATE_STOPPED;
    private NvsTimeline current;
    private long position;
    private int customCompileVideoHeight;
    private CompileCallback compileCallback;
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private StreamingEngineCallback streamingEngineCallback;

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);

        void onFirstVideoFramePresented(NvsTimeline timeline);
    }

    private NvsStreamingContext(Context context, boolean licenceValid) {
        this.context = context.getApplicationContext();
        this.assetPackageManager = new NvsAssetPackageManager(this.context);
        this.licenceValid = licenceValid;
    }

    /** One context per process; later calls return it. */
    public static synchronized NvsStreamingContext init(Context context, String sdkLicenseFilePath, int flags) {
        if (sInstance == null) {
            sInstance = new NvsStreamingContext(context, false);
        }
        return sInstance;
    }

    public static NvsStreamingContext getInstance() {
        return sInstance;
    }

    /** Always false: no licence is taken as valid. */
    public boolean isSdkAuthorised() {
        return licenceValid;
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    static long sourceDuration(String path) {
        String lower = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".bmp") || lower.endsWith(".webp")) {
            return IMAGE_DURATION;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? IMAGE_DURATION : Long.parseLong(ms) * 1000;
        } catch (RuntimeException e) {
            return IMAGE_DURATION;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoEditRes, NvsRational videoFps, NvsAudioResolution audioEditRes) {
        if (videoEditRes == null || videoEditRes.imageWidth <= 0 || videoEditRes.imageHeight <= 0) {
            return null;
        }
        return new NvsTimeline(videoEditRes, videoFps, audioEditRes);
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline == null) {
            return false;
        }
        if (timeline == current) {
            stop();
            current = null;
        }
        return true;
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        if (timeline == null || liveWindow == null) {
            return false;
        }
        liveWindow.timeline = timeline;
        liveWindow.invalidate();
        return true;
    }

    public int getStreamingEngineState() {
        return state;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        return timeline != null && timeline == current ? position : 0;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (streamingEngineCallback != null) {
                streamingEngineCallback.onStreamingEngineStateChanged(newState);
            }
        }
    }

    /**
     * Only clamps and stores the position and never enters the seeking state, whereas the SDK
     * switches to seeking and renders the frame at timestamp into the connected live window.
     */
    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
        if (timeline == null) {
            return false;
        }
        if (state == STREAMING_ENGINE_STATE_PLAYBACK) {
            stop();
        }
        current = timeline;
        position = Math.max(0, Math.min(timestamp, timeline.getDuration()));
        return true;
    }

    /** endTime -1: to the end of the timeline. */
    public boolean playbackTimeline(final NvsTimeline timeline, long startTime, long endTime, int videoSizeMode, boolean preload, int flags) {
        if (timeline == null) {
            return false;
        }
        stop();
        current = timeline;
        final long end = endTime < 0 ? timeline.getDuration() : Math.min(endTime, timeline.getDuration());
        position = Math.max(0, Math.min(startTime, end));
        setState(STREAMING_ENGINE_STATE_PLAYBACK);
        // Both the preloading-completion and first-frame callbacks fire synchronously, before this
        // method returns, whereas the SDK reports them asynchronously once the media is ready.
        if (playbackCallback != null) {
            playbackCallback.onPlaybackPreloadingCompletion(timeline);
        }
        if (streamingEngineCallback != null) {
            streamingEngineCallback.onFirstVideoFramePresented(timeline);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != STREAMING_ENGINE_STATE_PLAYBACK || current != timeline) {
                    return;
                }
                position = Math.min(position + FRAME, end);
                if (playbackCallback2 != null && position < end) {
                    playbackCallback2.onPlaybackTimelinePosition(timeline, position);
                }
                if (position >= end) {
                    setState(STREAMING_ENGINE_STATE_STOPPED);
                    if (playbackCallback != null) {
                        playbackCallback.onPlaybackEOF(timeline);
                    }
                } else {
                    handler.postDelayed(this, FRAME / 1000);
                }
            }
        }, FRAME / 1000);
        return true;
    }

    public void stop() {
        if (state == STREAMING_ENGINE_STATE_PLAYBACK) {
            setState(STREAMING_ENGINE_STATE_STOPPED);
            if (playbackCallback != null) {
                playbackCallback.onPlaybackStopped(current);
            }
        }
    }

    /** A picture of the timeline's size; null for no timeline. */
    public Bitmap grabImageFromTimeline(NvsTimeline timeline, long timestamp, NvsRational proxyScale) {
        // Gives a dark grey bitmap a quarter of the timeline's width and height, at least 1 pixel
        // each, for any timestamp (a 1280x720 timeline gives 320x180), instead of the frame the
        // SDK renders at timestamp.
        if (timeline == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, timeline.videoRes.imageWidth / 4), Math.max(1, timeline.videoRes.imageHeight / 4), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }

    public void setCustomCompileVideoHeight(int videoHeight) {
        customCompileVideoHeight = videoHeight;
    }

    /** Writes the description on the main thread in ten steps of progress. False for no timeline or an empty range. */
    public boolean compileTimeline(final NvsTimeline timeline, final long startTime, final long endTime, final String outputFilePath,
                                   int videoResolutionGrade, int videoBitrateGrade, int flags) {
        // The video is never encoded: only setCustomCompileVideoHeight changes the size recorded
        // in the text file, whereas the SDK encodes a video file at the size and bitrate the
        // grades choose.
        if (timeline == null || endTime <= startTime || outputFilePath == null) {
            return false;
        }
        stop();
        setState(STREAMING_ENGINE_STATE_COMPILE);
        handler.post(new Runnable() {
            int progress = 0;

            @Override
            public void run() {
                if (state != STREAMING_ENGINE_STATE_COMPILE) {
                    return;
                }
                progress += 10;
                if (compileCallback != null) {
                    compileCallback.onCompileProgress(timeline, progress);
                }
                if (progress < 100) {
                    handler.post(this);
                    return;
                }
                boolean written = write(timeline, startTime, endTime, outputFilePath);
                setState(STREAMING_ENGINE_STATE_STOPPED);
                if (compileCallback != null) {
                    if (written) {
                        compileCallback.onCompileFinished(timeline);
                    } else {
                        compileCallback.onCompileFailed(timeline);
                    }
                }
            }
        });
        return true;
    }

    private boolean write(NvsTimeline timeline, long startTime, long endTime, String outputFilePath) {
        int height = customCompileVideoHeight > 0 ? customCompileVideoHeight : timeline.videoRes.imageHeight;
        int width = Math.round((float) timeline.videoRes.imageWidth * height / timeline.videoRes.imageHeight);
        try (Writer out = new FileWriter(new File(outputFilePath))) {
            out.write("timeline " + width + "x" + height + " " + startTime + "-" + endTime + (licenceValid ? "" : " watermark") + "\n");
            for (NvsVideoTrack track : timeline.videoTracks) {
                for (int i = 0; i < track.getClipCount(); i++) {
                    NvsVideoClip clip = track.getClipByIndex(i);
                    out.write("video " + clip.getFilePath() + " " + clip.getInPoint() + "-" + clip.getOutPoint() + " trim " + clip.getTrimIn() + "-"
                            + clip.getTrimOut() + " speed " + clip.getSpeed() + " rotation " + clip.getExtraVideoRotation() + " fx " + clip.getFxCount() + "\n");
                    NvsVideoTransition transition = track.getTransitionBySourceClipIndex(i);
                    if (transition != null) {
                        out.write("transition " + (transition.builtinName != null ? transition.builtinName : transition.packageId) + "\n");
                    }
                }
            }
            for (NvsAudioTrack track : timeline.audioTracks) {
                for (int i = 0; i < track.getClipCount(); i++) {
                    NvsAudioClip clip = track.getClipByIndex(i);
                    out.write("audio " + clip.getFilePath() + " " + clip.getInPoint() + "-" + clip.getOutPoint() + "\n");
                }
            }
            for (NvsTimelineCaption caption : timeline.captions) {
                out.write("caption " + caption.getText() + " " + caption.getInPoint() + "-" + caption.getOutPoint() + "\n");
            }
            for (NvsTimelineAnimatedSticker sticker : timeline.stickers) {
                out.write("sticker " + sticker.getAnimatedStickerPackageId() + " " + sticker.getInPoint() + "-" + sticker.getOutPoint() + "\n");
            }
            for (NvsTimelineVideoFx fx : timeline.videoFxs) {
                out.write("fx " + (fx.builtinName != null ? fx.builtinName : fx.packageId) + " " + fx.getInPoint() + "-" + fx.getOutPoint() + "\n");
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        playbackCallback2 = callback;
    }

    public void setStreamingEngineCallback(StreamingEngineCallback callback) {
        streamingEngineCallback = callback;
    }
}
