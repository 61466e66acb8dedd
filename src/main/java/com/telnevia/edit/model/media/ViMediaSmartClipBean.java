/*
 * Plain holder of a clip's thumbnail descriptors, pixel scale and NvsVideoClip, with the same
 * three fields as ViMediaClipVideoBean but none of its selection, transition or position state.
 */
package com.telnevia.edit.model.media;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsVideoClip;

import java.util.ArrayList;

/**
 * Unlike the other beans it does not extend ViMediaBaseBean, so it has no edited flag or item type
 * and is not Serializable.
 */
public class ViMediaSmartClipBean  {
    private ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> sequenceDescs;
    private Double pixelPerMicrosecond;
    private NvsVideoClip mVideoClip;

    /**
     * Keeps the caller's list by reference; the no-arg constructor leaves all three fields null.
     */
    public ViMediaSmartClipBean(ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> sequenceDescs, Double pixelPerMicrosecond) {
        this.sequenceDescs = sequenceDescs;
        this.pixelPerMicrosecond = pixelPerMicrosecond;
    }

    public ViMediaSmartClipBean() {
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

    public NvsVideoClip getVideoClip() {
        return mVideoClip;
    }

    public void setVideoClip(NvsVideoClip mVideoClip) {
        this.mVideoClip = mVideoClip;
    }
}
