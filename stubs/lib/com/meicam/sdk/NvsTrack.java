// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: a track: clips laid one after another from time 0.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTrack {
    final List<NvsClip> clips = new ArrayList<>();

    void layout() {
        long point = 0;
        for (NvsClip clip : clips) {
            clip.inPoint = point;
            point = clip.getOutPoint();
        }
    }

    public int getClipCount() {
        return clips.size();
    }

    public long getDuration() {
        return clips.isEmpty() ? 0 : clips.get(clips.size() - 1).getOutPoint();
    }

    /** The clips after it move up (keepSpace is not kept by this stand-in: tracks have no gaps). */
    public boolean removeClip(int clipIndex, boolean keepSpace) {
        if (clipIndex < 0 || clipIndex >= clips.size()) {
            return false;
        }
        clips.remove(clipIndex).track = null;
        layout();
        return true;
    }

    public boolean removeAllClips() {
        for (NvsClip clip : clips) {
            clip.track = null;
        }
        clips.clear();
        return true;
    }

    public boolean moveClip(int clipIndex, int destClipIndex) {
        if (clipIndex < 0 || clipIndex >= clips.size() || destClipIndex < 0 || destClipIndex >= clips.size()) {
            return false;
        }
        clips.add(destClipIndex, clips.remove(clipIndex));
        layout();
        return true;
    }

    NvsClip clipAt(long timelinePos) {
        for (NvsClip clip : clips) {
            if (timelinePos >= clip.getInPoint() && timelinePos < clip.getOutPoint()) {
                return clip;
            }
        }
        return null;
    }
}
