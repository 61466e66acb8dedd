// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: a track of video clips and stills, with a transition after each clip but the last.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsVideoTrack extends NvsTrack {
    final Map<NvsClip, NvsVideoTransition> transitions = new HashMap<>();

    public NvsVideoClip appendClip(String filePath) {
        return insertClip(filePath, clips.size());
    }

    public NvsVideoClip insertClip(String filePath, int clipIndex) {
        if (clipIndex < 0 || clipIndex > clips.size()) {
            return null;
        }
        NvsVideoClip clip = new NvsVideoClip(this, filePath, NvsStreamingContext.sourceDuration(filePath));
        clips.add(clipIndex, clip);
        layout();
        return clip;
    }

    @Override
    public boolean removeClip(int clipIndex, boolean keepSpace) {
        if (clipIndex >= 0 && clipIndex < clips.size()) {
            transitions.remove(clips.get(clipIndex));
        }
        return super.removeClip(clipIndex, keepSpace);
    }

    @Override
    public boolean removeAllClips() {
        transitions.clear();
        return super.removeAllClips();
    }

    public NvsVideoClip getClipByIndex(int clipIndex) {
        return clipIndex >= 0 && clipIndex < clips.size() ? (NvsVideoClip) clips.get(clipIndex) : null;
    }

    public NvsVideoClip getClipByTimelinePosition(long timelinePos) {
        return (NvsVideoClip) clipAt(timelinePos);
    }

    private NvsVideoTransition setTransition(int srcClipIndex, NvsVideoTransition transition) {
        if (srcClipIndex < 0 || srcClipIndex >= clips.size() - 1) {
            return null;
        }
        transitions.put(clips.get(srcClipIndex), transition);
        return transition;
    }

    /** An empty name removes the transition after the clip. */
    public NvsVideoTransition setBuiltinTransition(int srcClipIndex, String transitionName) {
        if (transitionName == null || transitionName.isEmpty()) {
            if (srcClipIndex >= 0 && srcClipIndex < clips.size()) {
                transitions.remove(clips.get(srcClipIndex));
            }
            return null;
        }
        return setTransition(srcClipIndex, new NvsVideoTransition(transitionName, null));
    }

    /** Null when the package is not installed. */
    public NvsVideoTransition setPackagedTransition(int srcClipIndex, String packageId) {
        if (!NvsStreamingContext.sInstance.getAssetPackageManager().isInstalled(packageId)) {
            return null;
        }
        return setTransition(srcClipIndex, new NvsVideoTransition(null, packageId));
    }

    public NvsVideoTransition getTransitionBySourceClipIndex(int srcClipIndex) {
        return srcClipIndex >= 0 && srcClipIndex < clips.size() ? transitions.get(clips.get(srcClipIndex)) : null;
    }
}
