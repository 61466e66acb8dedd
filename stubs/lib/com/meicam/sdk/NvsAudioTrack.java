// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: a track of sound clips.
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack {
    public NvsAudioClip appendClip(String filePath) {
        NvsAudioClip clip = new NvsAudioClip(this, filePath, NvsStreamingContext.sourceDuration(filePath));
        clips.add(clip);
        layout();
        return clip;
    }

    public NvsAudioClip appendClip(String filePath, long trimIn, long trimOut) {
        NvsAudioClip clip = appendClip(filePath);
        clip.trimOut = Math.max(1, Math.min(trimOut, clip.sourceDuration));
        clip.trimIn = Math.max(0, Math.min(trimIn, clip.trimOut - 1));
        layout();
        return clip;
    }

    public NvsAudioClip getClipByIndex(int clipIndex) {
        return clipIndex >= 0 && clipIndex < clips.size() ? (NvsAudioClip) clips.get(clipIndex) : null;
    }
}
