// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: a timeline's sound format.
package com.meicam.sdk;

public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
