// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: an item that sits in the picture: a position (canonical units, the picture's centre at 0,0, y up), a scale and a rotation (degrees), and the four corners of its box.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public abstract class NvsTimelinePictureItem extends NvsTimelineItem {
    PointF translation = new PointF(0, 0);
    float scaleX = 1;
    float scaleY = 1;
    float rotationZ;
    float zValue;

    NvsTimelinePictureItem(NvsTimeline timeline, long inPoint, long outPoint) {
        super(timeline, inPoint, outPoint);
    }

    /** Width and height of the box before scale and rotation. */
    abstract PointF baseSize();

    void translate(PointF offset) {
        translation = new PointF(translation.x + offset.x, translation.y + offset.y);
    }

    void scale(float factor, PointF anchor) {
        scaleX *= factor;
        scaleY *= factor;
        if (anchor != null) {
            translation = new PointF(anchor.x + (translation.x - anchor.x) * factor, anchor.y + (translation.y - anchor.y) * factor);
        }
    }

    void rotate(float angle, PointF anchor) {
        rotationZ = (rotationZ + angle) % 360;
        if (anchor != null) {
            translation = turn(new PointF(translation.x - anchor.x, translation.y - anchor.y), angle);
            translation.offset(anchor.x, anchor.y);
        }
    }

    private static PointF turn(PointF p, float degrees) {
        double r = Math.toRadians(degrees);
        return new PointF((float) (p.x * Math.cos(r) - p.y * Math.sin(r)), (float) (p.x * Math.sin(r) + p.y * Math.cos(r)));
    }

    /** Corners in the order top left, bottom left, bottom right, top right. */
    public List<PointF> getBoundingRectangleVertices() {
        PointF size = baseSize();
        float w = size.x * scaleX / 2;
        float h = size.y * scaleY / 2;
        float[][] corners = {{-w, h}, {-w, -h}, {w, -h}, {w, h}};
        List<PointF> vertices = new ArrayList<>();
        for (float[] c : corners) {
            PointF p = turn(new PointF(c[0], c[1]), rotationZ);
            p.offset(translation.x, translation.y);
            vertices.add(p);
        }
        return vertices;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public void setRotationZ(float rotationZ) {
        this.rotationZ = rotationZ;
    }

    public float getZValue() {
        return zValue;
    }

    public void setZValue(float zValue) {
        this.zValue = zValue;
    }
}
