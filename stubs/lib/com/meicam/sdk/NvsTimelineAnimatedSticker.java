// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: an animated sticker from an installed package, with its placement and sound gain.
package com.meicam.sdk;

import android.graphics.PointF;

public class NvsTimelineAnimatedSticker extends NvsTimelinePictureItem {
    /**
     * This stub gives every sticker a fixed 200 by 200 box, whatever its package holds. In the
     * SDK, the box follows the sticker's own content.
     */
    private static final float SIZE = 200;
    private final String packageId;
    private NvsVolume volume = new NvsVolume(1, 1);
    private boolean horizontalFlip;
    private boolean verticalFlip;

    NvsTimelineAnimatedSticker(NvsTimeline timeline, long inPoint, long outPoint, String packageId) {
        super(timeline, inPoint, outPoint);
        this.packageId = packageId;
    }

    @Override
    PointF baseSize() {
        return new PointF(SIZE, SIZE);
    }

    public String getAnimatedStickerPackageId() {
        return packageId;
    }

    public void translateAnimatedSticker(PointF translationOffset) {
        translate(translationOffset);
    }

    public void scaleAnimatedSticker(float scaleFactor, PointF anchor) {
        scale(scaleFactor, anchor);
    }

    public void rotateAnimatedSticker(float angle) {
        rotate(angle, null);
    }

    public void rotateAnimatedSticker(float angle, PointF anchor) {
        rotate(angle, anchor);
    }

    public PointF getTranslation() {
        return new PointF(translation.x, translation.y);
    }

    public void setTranslation(PointF translation) {
        this.translation = new PointF(translation.x, translation.y);
    }

    public float getScale() {
        return scaleX;
    }

    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    public NvsVolume getVolumeGain() {
        return new NvsVolume(volume.leftVolume, volume.rightVolume);
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        volume = new NvsVolume(leftVolumeGain, rightVolumeGain);
    }

    public boolean isHorizontalFlip() {
        return horizontalFlip;
    }

    public void setHorizontalFlip(boolean horizontalFlip) {
        this.horizontalFlip = horizontalFlip;
    }

    public boolean isVerticalFlip() {
        return verticalFlip;
    }

    public void setVerticalFlip(boolean verticalFlip) {
        this.verticalFlip = verticalFlip;
    }
}
