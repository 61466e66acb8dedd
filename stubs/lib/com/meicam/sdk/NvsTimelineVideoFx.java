// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: an effect over a span of the timeline, built in (by name) or packaged (by id).
package com.meicam.sdk;

public class NvsTimelineVideoFx extends NvsTimelineItem {
    final String builtinName;
    final String packageId;

    NvsTimelineVideoFx(NvsTimeline timeline, long inPoint, long outPoint, String builtinName, String packageId) {
        super(timeline, inPoint, outPoint);
        this.builtinName = builtinName;
        this.packageId = packageId;
    }

    public String getBuiltinTimelineVideoFxName() {
        return builtinName;
    }

    public String getTimelineVideoFxPackageId() {
        return packageId;
    }
}
