// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: something placed on the timeline from inPoint to outPoint (microseconds).
package com.meicam.sdk;

public class NvsTimelineItem {
    NvsTimeline timeline;
    long inPoint;
    long outPoint;

    NvsTimelineItem(NvsTimeline timeline, long inPoint, long outPoint) {
        this.timeline = timeline;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    /** Kept before the out point; returns the in point set. */
    public long changeInPoint(long newInPoint) {
        inPoint = Math.max(0, Math.min(newInPoint, outPoint - 1));
        return inPoint;
    }

    /** Kept after the in point; returns the out point set. */
    public long changeOutPoint(long newOutPoint) {
        outPoint = Math.max(inPoint + 1, newOutPoint);
        return outPoint;
    }

    public void movePosition(long offset) {
        long move = Math.max(offset, -inPoint);
        inPoint += move;
        outPoint += move;
    }
}
