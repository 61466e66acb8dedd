package com.telnevia.edit.model.media;

import com.meicam.sdk.NvsTimelineVideoFx;

/**
 * An effect row of the timeline list: its timeline effect, name and place in the effect list,
 * and a copy of its in and out points and package id that survives a rebuilt timeline.
 */
public class ViMediaEffectBean extends ViMediaBaseBean {
    /**
     * Type 1 tells effect rows apart from music rows, which are 0.
     */
    public final static int TYPE_LEVEL_EFFECT = 1;

    /**
     * Transient keeps the engine object out of serialized copies; the plain fields below are what
     * a rebuild uses.
     */
    private transient NvsTimelineVideoFx videoFx;
    private String name;
    private int position;
    private long inPoint;
    private long outPoint;
    private String packageId;

    public NvsTimelineVideoFx getVideoFx() {
        return videoFx;
    }

    public void setVideoFx(NvsTimelineVideoFx videoFx) {
        this.videoFx = videoFx;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    @Override
    public int getItemType() {
        return TYPE_LEVEL_EFFECT;
    }
}
