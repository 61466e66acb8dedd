// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: an effect with named float parameters.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsFx {
    private final Map<String, Double> floatVals = new HashMap<>();

    public void setFloatVal(String fxParam, double val) {
        floatVals.put(fxParam, val);
    }

    public double getFloatVal(String fxParam) {
        Double val = floatVals.get(fxParam);
        return val == null ? 0 : val;
    }
}
