// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: a timeline: video and audio tracks, captions, animated stickers and timeline effects; its duration is its longest video track's.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTimeline {
    final NvsVideoResolution videoRes;
    final NvsRational fps;
    final NvsAudioResolution audioRes;
    final List<NvsVideoTrack> videoTracks = new ArrayList<>();
    final List<NvsAudioTrack> audioTracks = new ArrayList<>();
    final List<NvsTimelineCaption> captions = new ArrayList<>();
    final List<NvsTimelineAnimatedSticker> stickers = new ArrayList<>();
    final List<NvsTimelineVideoFx> videoFxs = new ArrayList<>();

    NvsTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        this.videoRes = videoRes;
        this.fps = fps;
        this.audioRes = audioRes;
    }

    public NvsVideoResolution getVideoRes() {
        return videoRes;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack();
        videoTracks.add(track);
        return track;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack();
        audioTracks.add(track);
        return track;
    }

    public int videoTrackCount() {
        return videoTracks.size();
    }

    public NvsVideoTrack getVideoTrackByIndex(int trackIndex) {
        return trackIndex >= 0 && trackIndex < videoTracks.size() ? videoTracks.get(trackIndex) : null;
    }

    public long getDuration() {
        long duration = 0;
        for (NvsVideoTrack track : videoTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        return duration;
    }

    public NvsTimelineCaption addCaption(String captionText, long inPoint, long duration, String captionStylePackageId) {
        NvsTimelineCaption caption = new NvsTimelineCaption(this, captionText, inPoint, inPoint + duration, null);
        caption.applyCaptionStyle(captionStylePackageId);
        captions.add(caption);
        return caption;
    }

    /** Returns the caption after the removed one, or null. */
    public NvsTimelineCaption removeCaption(NvsTimelineCaption caption) {
        int index = captions.indexOf(caption);
        if (index < 0) {
            return null;
        }
        captions.remove(index).timeline = null;
        return index < captions.size() ? captions.get(index) : null;
    }

    public List<NvsTimelineCaption> getCaptionsByTimelinePosition(long timelinePos) {
        return at(captions, timelinePos);
    }

    /** Null when the sticker package is not installed. */
    public NvsTimelineAnimatedSticker addAnimatedSticker(long inPoint, long duration, String animatedStickerPackageId) {
        if (!NvsStreamingContext.sInstance.getAssetPackageManager().isInstalled(animatedStickerPackageId)) {
            return null;
        }
        NvsTimelineAnimatedSticker sticker = new NvsTimelineAnimatedSticker(this, inPoint, inPoint + duration, animatedStickerPackageId);
        stickers.add(sticker);
        return sticker;
    }

    public NvsTimelineAnimatedSticker removeAnimatedSticker(NvsTimelineAnimatedSticker animatedSticker) {
        int index = stickers.indexOf(animatedSticker);
        if (index < 0) {
            return null;
        }
        stickers.remove(index).timeline = null;
        return index < stickers.size() ? stickers.get(index) : null;
    }

    public List<NvsTimelineAnimatedSticker> getAnimatedStickersByTimelinePosition(long timelinePos) {
        return at(stickers, timelinePos);
    }

    public NvsTimelineVideoFx addBuiltinTimelineVideoFx(long inPoint, long duration, String videoFxName) {
        NvsTimelineVideoFx fx = new NvsTimelineVideoFx(this, inPoint, inPoint + duration, videoFxName, null);
        videoFxs.add(fx);
        return fx;
    }

    /** Null when the effect package is not installed. */
    public NvsTimelineVideoFx addPackagedTimelineVideoFx(long inPoint, long duration, String videoFxPackageId) {
        if (!NvsStreamingContext.sInstance.getAssetPackageManager().isInstalled(videoFxPackageId)) {
            return null;
        }
        NvsTimelineVideoFx fx = new NvsTimelineVideoFx(this, inPoint, inPoint + duration, null, videoFxPackageId);
        videoFxs.add(fx);
        return fx;
    }

    public NvsTimelineVideoFx removeTimelineVideoFx(NvsTimelineVideoFx videoFx) {
        int index = videoFxs.indexOf(videoFx);
        if (index < 0) {
            return null;
        }
        videoFxs.remove(index).timeline = null;
        return index < videoFxs.size() ? videoFxs.get(index) : null;
    }

    private static <T extends NvsTimelineItem> List<T> at(List<T> items, long timelinePos) {
        List<T> found = new ArrayList<>();
        for (T item : items) {
            if (timelinePos >= item.getInPoint() && timelinePos < item.getOutPoint()) {
                found.add(item);
            }
        }
        return found;
    }
}
