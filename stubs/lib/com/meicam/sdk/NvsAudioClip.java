// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: a clip of an audio track.
package com.meicam.sdk;

public class NvsAudioClip extends NvsClip {
    NvsAudioClip(NvsTrack track, String filePath, long sourceDuration) {
        super(track, filePath, sourceDuration);
    }
}
