// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: a caption: its text, style package, font, colours, outline, alignment and placement.
package com.meicam.sdk;

import android.graphics.PointF;

public class NvsTimelineCaption extends NvsTimelinePictureItem {
    public static final int TEXT_ALIGNMENT_LEFT = 0;
    public static final int TEXT_ALIGNMENT_CENTER = 1;
    public static final int TEXT_ALIGNMENT_RIGHT = 2;

    private String text;
    private String captionStylePackageId;
    private String fontFilePath;
    private float fontSize = 72;
    private int textAlignment = TEXT_ALIGNMENT_CENTER;
    private NvsColor textColor = new NvsColor(1, 1, 1, 1);
    private NvsColor outlineColor = new NvsColor(0, 0, 0, 1);
    private NvsColor shadowColor = new NvsColor(0, 0, 0, 0.5f);
    private boolean drawOutline;
    private boolean drawShadow;
    private float outlineWidth = 8;
    private boolean bold;
    private boolean italic;

    NvsTimelineCaption(NvsTimeline timeline, String text, long inPoint, long outPoint, String captionStylePackageId) {
        super(timeline, inPoint, outPoint);
        this.text = text;
        this.captionStylePackageId = captionStylePackageId;
    }

    @Override
    PointF baseSize() {
        int length = text == null ? 0 : text.length();
        // This stub estimates the box from the character count alone. Width is 0.6 of the font
        // size per character, with at least one character, and height is 1.2 of the font size. For
        // example, "Hello" at size 72 gives 5 × 72 × 0.6 = 216 wide and 86.4 high. The font file,
        // bold, italic, outline and style package are all ignored, whereas the SDK measures the
        // laid-out text.
        return new PointF(Math.max(1, length) * fontSize * 0.6f, fontSize * 1.2f);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Null or empty id: back to the plain style. False when the package is not installed. */
    public boolean applyCaptionStyle(String captionStylePackageId) {
        if (captionStylePackageId != null && !captionStylePackageId.isEmpty()
                && !NvsStreamingContext.sInstance.getAssetPackageManager().isInstalled(captionStylePackageId)) {
            return false;
        }
        this.captionStylePackageId = captionStylePackageId;
        return true;
    }

    public String getCaptionStylePackageId() {
        return captionStylePackageId;
    }

    public void translateCaption(PointF timelineOffset) {
        translate(timelineOffset);
    }

    public void scaleCaption(float scaleFactor, PointF anchor) {
        scale(scaleFactor, anchor);
    }

    public void rotateCaption(float angle) {
        rotate(angle, null);
    }

    public void rotateCaption(float angle, PointF anchor) {
        rotate(angle, anchor);
    }

    public PointF getCaptionTranslation() {
        return new PointF(translation.x, translation.y);
    }

    public void setCaptionTranslation(PointF translation) {
        this.translation = new PointF(translation.x, translation.y);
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

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public NvsColor getTextColor() {
        return textColor;
    }

    public void setTextColor(NvsColor textColor) {
        this.textColor = textColor;
    }

    public NvsColor getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(NvsColor outlineColor) {
        this.outlineColor = outlineColor;
    }

    public NvsColor getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(NvsColor shadowColor) {
        this.shadowColor = shadowColor;
    }

    public boolean getDrawOutline() {
        return drawOutline;
    }

    public void setDrawOutline(boolean drawOutline) {
        this.drawOutline = drawOutline;
    }

    public boolean getDrawShadow() {
        return drawShadow;
    }

    public void setDrawShadow(boolean drawShadow) {
        this.drawShadow = drawShadow;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean getItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setFontByFilePath(String fontFilePath) {
        this.fontFilePath = fontFilePath;
    }

    public String getFontFilePath() {
        return fontFilePath;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }
}
