// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: a clip on a track. Times are microseconds: the clip plays its source from trimIn to trimOut at its speed, from inPoint to outPoint of the timeline.
package com.meicam.sdk;

public class NvsClip {
    NvsTrack track;
    final String filePath;
    final long sourceDuration;
    long inPoint;
    long trimIn;
    long trimOut;
    double speed = 1;
    NvsVolume volume = new NvsVolume(1, 1);

    NvsClip(NvsTrack track, String filePath, long sourceDuration) {
        this.track = track;
        this.filePath = filePath;
        this.sourceDuration = sourceDuration;
        this.trimOut = sourceDuration;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getIndex() {
        return track == null ? -1 : track.clips.indexOf(this);
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return inPoint + (long) ((trimOut - trimIn) / speed);
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    /** Keeps trimIn within 0 .. trimOut - 1; returns the trimIn set. */
    public long changeTrimInPoint(long newTrimInPoint, boolean affectSibling) {
        trimIn = Math.max(0, Math.min(newTrimInPoint, trimOut - 1));
        track.layout();
        return trimIn;
    }

    /** Keeps trimOut within trimIn + 1 .. the source's length; returns the trimOut set. */
    public long changeTrimOutPoint(long newTrimOutPoint, boolean affectSibling) {
        trimOut = Math.max(trimIn + 1, Math.min(newTrimOutPoint, sourceDuration));
        track.layout();
        return trimOut;
    }

    public double getSpeed() {
        return speed;
    }

    public void changeSpeed(double newSpeed) {
        if (newSpeed > 0) {
            speed = newSpeed;
            track.layout();
        }
    }

    public void changeSpeed(double newSpeed, boolean keepAudioPitch) {
        changeSpeed(newSpeed);
    }

    public NvsVolume getVolumeGain() {
        return new NvsVolume(volume.leftVolume, volume.rightVolume);
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        volume = new NvsVolume(leftVolumeGain, rightVolumeGain);
    }
}
