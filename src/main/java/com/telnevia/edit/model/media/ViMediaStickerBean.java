/*
 * List item for an animated sticker on the timeline that reports item type 3. It keeps the live
 * NvsTimelineAnimatedSticker and NvsVolume objects alongside separate plain fields for the package
 * id, position, time range, scale, rotation, layer and flips. Each plain field is written only by
 * its own setter, and no code here syncs those fields with the sticker object, so a caller that
 * changes one side has to update the other. toString lists every field except the inherited edited
 * flag.
 */
package com.telnevia.edit.model.media;

import android.graphics.PointF;

import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsVolume;

public class ViMediaStickerBean extends ViMediaBaseBean {
    //贴图对应的timelineSticker
    private NvsTimelineAnimatedSticker sticker;
    //音频增益
    private NvsVolume VolumeGain;
    //贴图的包ID
    private String animatedStickerPackageId;
    //贴图的位置
    private PointF translation;
    //贴图的入点
    private long inPoint;
    //贴图的出点
    private long outPoint;
    //贴图的缩放
    private float scale;
    //贴图的旋转角度
    private float rotationZ;
    //贴图的层级
    private float zValue;
    //贴图的水平翻转跟垂直翻转
    private boolean horizontalFlip;
    private boolean verticalFlip;

    public NvsTimelineAnimatedSticker getSticker() {
        return sticker;
    }

    public void setSticker(NvsTimelineAnimatedSticker sticker) {
        this.sticker = sticker;
    }

    public NvsVolume getVolumeGain() {
        return VolumeGain;
    }

    public void setVolumeGain(NvsVolume volumeGain) {
        VolumeGain = volumeGain;
    }

    public String getAnimatedStickerPackageId() {
        return animatedStickerPackageId;
    }

    public void setAnimatedStickerPackageId(String animatedStickerPackageId) {
        this.animatedStickerPackageId = animatedStickerPackageId;
    }

    public PointF getTranslation() {
        return translation;
    }

    /**
     * Stores the PointF by reference, so changing the caller's point later also changes this
     * value.
     */
    public void setTranslation(PointF translation) {
        this.translation = translation;
    }

    public long getInPoint() {
        return inPoint;
    }

    /**
     * In and out points are raw longs with no check that inPoint stays below outPoint; both
     * default to 0.
     */
    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    public float getScale() {
        return scale;
    }

    /**
     * scale defaults to 0, not 1, until it is set.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public void setRotationZ(float rotationZ) {
        this.rotationZ = rotationZ;
    }

    /**
     * Spelled getzValue/setzValue with a lowercase z, unlike getZValue in ViMediaTextBean.
     */
    public float getzValue() {
        return zValue;
    }

    public void setzValue(float zValue) {
        this.zValue = zValue;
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

    /**
     * Object fields print through their own toString, and null ones print as null.
     */
    @Override
    public String toString() {
        return "ViMediaStickerBean{" +
                "sticker=" + sticker +
                ", VolumeGain=" + VolumeGain +
                ", animatedStickerPackageId='" + animatedStickerPackageId + '\'' +
                ", translation=" + translation +
                ", inPoint=" + inPoint +
                ", outPoint=" + outPoint +
                ", scale=" + scale +
                ", rotationZ=" + rotationZ +
                ", zValue=" + zValue +
                ", horizontalFlip=" + horizontalFlip +
                ", verticalFlip=" + verticalFlip +
                '}';
    }

    @Override
    public int getItemType() {
        return TYPE_LEVEL_STICKER;
    }

    public final static int TYPE_LEVEL_STICKER = 3;
}
