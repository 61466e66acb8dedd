/*
 * List item for a timeline caption that reports item type 2. It keeps the live NvsTimelineCaption
 * alongside separate plain fields for the caption's text, style package, file path, colours,
 * outline, shadow, transform, alignment and time range. Nothing here syncs the plain fields with
 * the caption object, and each setter stores its argument as given. Every field starts at the Java
 * default, so a bean that is never filled reads 0 for scale and font size, false for every flag
 * and null for every object.
 */
package com.telnevia.edit.model.media;

import android.graphics.PointF;

import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsTimelineCaption;

public class ViMediaTextBean extends ViMediaBaseBean {

    /**
     * This is the only field left out of toString, besides the inherited edited flag.
     */
    private NvsTimelineCaption caption;

    /**
     * Exposed as getCaptionTranslation/setCaptionTranslation rather than under the field's own
     * name.
     */
    private PointF translation;

    /**
     * Colour objects are held by reference and are null until set.
     */
    private NvsColor textColor;

    private NvsColor shadowColor;

    private NvsColor outlineColor;

    private String captionStylePackageId;

    private String text;

    /**
     * The path string is kept as given; nothing here checks that the file exists.
     */
    private String filePath;

    /**
     * The time range is two independent longs, and no check keeps inPoint below outPoint.
     */
    private long inPoint;

    private long outPoint;

    private float outlineWidth;

    /**
     * Horizontal and vertical scale are separate here, where ViMediaStickerBean keeps a single
     * scale; both start at 0.
     */
    private float scaleX;

    private float scaleY;

    private float rotationZ;

    private float fontSize;

    private float zValue;

    /**
     * Alignment is a raw int code with no range check, and toString labels it textAlign.
     */
    private int textAlignment;

    /**
     * These flags are read through getBold, getItalic, getDrawOutline and getDrawShadow rather
     * than is-prefixed getters.
     */
    private boolean isBold;

    private boolean isItalic;

    /**
     * isDrawOutline and isDrawShadow are plain switches; outlineWidth, outlineColor and
     * shadowColor keep their values whichever way the switches are set.
     */
    private boolean isDrawOutline;

    private boolean isDrawShadow;

    public NvsTimelineCaption getCaption() {
        return caption;
    }

    public void setCaption(NvsTimelineCaption caption) {
        this.caption = caption;
    }

    public PointF getCaptionTranslation() {
        return translation;
    }

    public void setCaptionTranslation(PointF translation) {
        this.translation = translation;
    }

    public NvsColor getTextColor() {
        return textColor;
    }

    public void setTextColor(NvsColor textColor) {
        this.textColor = textColor;
    }

    public NvsColor getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(NvsColor shadowColor) {
        this.shadowColor = shadowColor;
    }

    public NvsColor getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(NvsColor outlineColor) {
        this.outlineColor = outlineColor;
    }

    public String getCaptionStylePackageId() {
        return captionStylePackageId;
    }

    public void setCaptionStylePackageId(String captionStylePackageId) {
        this.captionStylePackageId = captionStylePackageId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public void setRotationZ(float rotationZ) {
        this.rotationZ = rotationZ;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Capital Z here, while ViMediaStickerBean spells the same pair getzValue/setzValue.
     */
    public float getZValue() {
        return zValue;
    }

    public void setZValue(float zValue) {
        this.zValue = zValue;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public boolean getBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    public boolean getItalic() {
        return isItalic;
    }

    public void setItalic(boolean italic) {
        isItalic = italic;
    }

    public boolean getDrawOutline() {
        return isDrawOutline;
    }

    public void setDrawOutline(boolean drawOutline) {
        isDrawOutline = drawOutline;
    }

    public boolean getDrawShadow() {
        return isDrawShadow;
    }

    public void setDrawShadow(boolean drawShadow) {
        isDrawShadow = drawShadow;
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


    /**
     * Strings are wrapped in single quotes, so a null text prints as 'null'; colours and
     * translation print through their own toString.
     */
    @Override
    public String toString() {
        return "ViMediaTextBean{" +
                "translation=" + translation +
                ", textColor=" + textColor +
                ", shadowColor=" + shadowColor +
                ", outlineColor=" + outlineColor +
                ", captionStylePackageId='" + captionStylePackageId + '\'' +
                ", text='" + text + '\'' +
                ", filePath='" + filePath + '\'' +
                ", inPoint=" + inPoint +
                ", outPoint=" + outPoint +
                ", outlineWidth=" + outlineWidth +
                ", scaleX=" + scaleX +
                ", scaleY=" + scaleY +
                ", rotationZ=" + rotationZ +
                ", fontSize=" + fontSize +
                ", zValue=" + zValue +
                ", textAlign=" + textAlignment +
                ", isBold=" + isBold +
                ", isItalic=" + isItalic +
                ", isDrawOutline=" + isDrawOutline +
                ", isDrawShadow=" + isDrawShadow +
                '}';
    }

    @Override
    public int getItemType() {
        return TYPE_LEVEL_TEXT;
    }

    public final static int TYPE_LEVEL_TEXT = 2;
}
