/*
 * Row data for a music item in the timeline list. getItemType returns 0 to tell it apart from
 * effect rows, which return 1, and the live audio clip is kept beside plain copies of its name,
 * path, timeline position, length and trim.
 */
package com.telnevia.edit.model.media;

import com.meicam.sdk.NvsAudioClip;

/**
 * A music row of the timeline list: its audio clip, name and file, where it lies on the timeline,
 * its length, and a copy of its trim that survives a rebuilt timeline.
 */
public class ViMediaMusicBean extends ViMediaBaseBean {
    /**
     * 0 marks a music row; effect rows use 1.
     */
    public final static int TYPE_LEVEL_MUSIC = 0;

    /**
     * transient, so Java serialization leaves the live clip out: a restored copy holds null here
     * while the plain fields remain.
     */
    private transient NvsAudioClip nvsAudioClip;
    private String name;
    private String path;
    private long inPoint;
    private long outPoint;
    /**
     * Field spelled durtion; its accessors use the same spelling.
     */
    private long durtion;
    private long trimIn;
    private long trimOut;

    public NvsAudioClip getNvsAudioClip() {
        return nvsAudioClip;
    }

    public void setNvsAudioClip(NvsAudioClip nvsAudioClip) {
        this.nvsAudioClip = nvsAudioClip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getInPoint() {
        return inPoint;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    public long getDurtion() {
        return durtion;
    }

    public void setDurtion(long durtion) {
        this.durtion = durtion;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    @Override
    public int getItemType() {
        return TYPE_LEVEL_MUSIC;
    }
}
