/*
 * Fixes the sweep at 90, which AutoPanoStitcher.start turns into its stop list.
 */
package com.telnevia.android.camera.widget;

import android.content.Context;

/**
 * 超广角: 云台在 -45°、0°、45° 各拍一张后合成
 */
public class PanoUltraWideAngle extends AutoPanoStitcher {

    public PanoUltraWideAngle(Context context) {
        super(context, 90);
    }
}
