// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: an effect on one video clip, built in (by name) or from an installed package (by id).
package com.meicam.sdk;

public class NvsVideoFx extends NvsFx {
    final String builtinName;
    final String packageId;

    NvsVideoFx(String builtinName, String packageId) {
        this.builtinName = builtinName;
        this.packageId = packageId;
    }

    public String getBuiltinVideoFxName() {
        return builtinName;
    }

    public String getVideoFxPackageId() {
        return packageId;
    }
}
