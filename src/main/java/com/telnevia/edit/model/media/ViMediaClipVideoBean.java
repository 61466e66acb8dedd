/*
 * List item for a video clip that holds its thumbnail descriptors, pixel scale, selection state,
 * transition kind, list position and NvsVideoClip, and reports item type 4. Every field is set
 * only through the setters or the two-argument constructor, and the class does no checks or
 * derivation of its own.
 */
package com.telnevia.edit.model.media;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsVideoClip;

import java.util.ArrayList;

public class ViMediaClipVideoBean extends ViMediaBaseBean {
    /**
     * These are the two transitionType codes, and a new bean starts with TRANSITIONTYPE_PACKAGE;
     * nothing here rejects other values passed to setTransitionType.
     */
    public static final int TRANSITIONTYPE_PACKAGE = 0;
    public static final int TRANSITIONTYPE_BUILTIN = 1;

    public static final int BUILTINSIZE = 12;
    private ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> sequenceDescs;
    private Double pixelPerMicrosecond;
    private boolean isSelect;
    private int transitionType = TRANSITIONTYPE_PACKAGE;
    private NvsVideoClip mVideoClip;
    private int position;

    /**
     * Stores the caller's list by reference, so later changes to that list show through
     * getSequenceDescs.
     */
    public ViMediaClipVideoBean(ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> sequenceDescs, Double pixelPerMicrosecond) {
        this.sequenceDescs = sequenceDescs;
        this.pixelPerMicrosecond = pixelPerMicrosecond;
    }

    /**
     * Leaves sequenceDescs, pixelPerMicrosecond and mVideoClip null; pixelPerMicrosecond is a
     * boxed Double, so unboxing it before a setter runs throws NullPointerException.
     */
    public ViMediaClipVideoBean() {
    }

    public ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> getSequenceDescs() {
        return sequenceDescs;
    }

    public void setSequenceDescs(ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> sequenceDescs) {
        this.sequenceDescs = sequenceDescs;
    }

    public Double getPixelPerMicrosecond() {
        return pixelPerMicrosecond;
    }

    public void setPixelPerMicrosecond(Double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
    }

    public boolean isSelect() {
        return isSelect;
    }

    @Override
    public int getItemType() {
        return TYPE_LEVEL_CLIP;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getTransitionType() {
        return transitionType;
    }

    public void setTransitionType(int transitionType) {
        this.transitionType = transitionType;
    }

    public NvsVideoClip getVideoClip() {
        return mVideoClip;
    }

    public void setVideoClip(NvsVideoClip mVideoClip) {
        this.mVideoClip = mVideoClip;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    /**
     * Static access to the same code that getItemType returns, usable without an instance.
     */
    public static int getTypeLevelClip() {
        return TYPE_LEVEL_CLIP;
    }
    public static final int TYPE_LEVEL_CLIP = 4;
}
