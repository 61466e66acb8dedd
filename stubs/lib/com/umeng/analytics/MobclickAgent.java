// Plain stand-in for Umeng's MobclickAgent (not served by Maven Central): page and error reports
// of an outside analytics service; nothing is sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {}

    public static void onPause(Context context) {}

    public static void reportError(Context context, Throwable e) {}

    public static void onKillProcess(Context context) {}
}
