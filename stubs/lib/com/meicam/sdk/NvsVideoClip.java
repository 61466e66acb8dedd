// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: a clip of a video track (a video or a still image) with its effects, rotation and background mode.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoClip extends NvsClip {
    public static final int CLIP_BACKGROUND_MODE_COLOR_SOLID = 0;
    public static final int CLIP_BACKGROUND_MODE_BLUR = 1;

    final List<NvsVideoFx> fxs = new ArrayList<>();
    int extraVideoRotation;
    int sourceBackgroundMode;

    NvsVideoClip(NvsTrack track, String filePath, long sourceDuration) {
        super(track, filePath, sourceDuration);
    }

    public void setSourceBackgroundMode(int sourceBackgroundMode) {
        this.sourceBackgroundMode = sourceBackgroundMode;
    }

    public int getExtraVideoRotation() {
        return extraVideoRotation;
    }

    /** 0..3: quarter turns clockwise. */
    public void setExtraVideoRotation(int rotation) {
        extraVideoRotation = rotation & 3;
    }

    public boolean removeAllFx() {
        fxs.clear();
        return true;
    }

    /** Null when the package is not installed. */
    public NvsVideoFx appendPackagedFx(String fxPackageId) {
        if (!NvsStreamingContext.sInstance.getAssetPackageManager().isInstalled(fxPackageId)) {
            return null;
        }
        NvsVideoFx fx = new NvsVideoFx(null, fxPackageId);
        fxs.add(fx);
        return fx;
    }

    public NvsVideoFx appendBuiltinFx(String fxName) {
        NvsVideoFx fx = new NvsVideoFx(fxName, null);
        fxs.add(fx);
        return fx;
    }

    public NvsVideoFx insertBeautyFx(int fxIndex) {
        NvsVideoFx fx = new NvsVideoFx("Beauty", null);
        fxs.add(Math.max(0, Math.min(fxIndex, fxs.size())), fx);
        return fx;
    }

    public NvsVideoFx getFxByIndex(int fxIndex) {
        return fxIndex >= 0 && fxIndex < fxs.size() ? fxs.get(fxIndex) : null;
    }

    public int getFxCount() {
        return fxs.size();
    }
}
