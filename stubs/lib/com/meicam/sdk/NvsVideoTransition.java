// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: a transition between a clip and the next, built in (by name) or packaged (by id).
package com.meicam.sdk;

public class NvsVideoTransition {
    final String builtinName;
    final String packageId;

    NvsVideoTransition(String builtinName, String packageId) {
        this.builtinName = builtinName;
        this.packageId = packageId;
    }

    public String getBuiltinVideoTransitionName() {
        return builtinName;
    }

    public String getVideoTransitionPackageId() {
        return packageId;
    }
}
