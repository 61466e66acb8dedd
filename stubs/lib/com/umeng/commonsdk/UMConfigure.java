// Plain stand-in for Umeng's analytics set-up (not served by Maven Central): analytics is an
// outside service, so nothing is set up and nothing is sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {}
}
