/*
 * Throttles taps app-wide by comparing the elapsed-realtime clock with one shared timestamp of the
 * last accepted tap.
 */
package com.telnevia.android.camera.util;

import android.os.SystemClock;

public class ViewUtils {
	
	private static long lastClickedTime;// 记录上次点击的时间
	private static final long DEFAULT_DELAY = 1000L;
	
    /**
     * 限制按钮双击的方法(要求限制的时间为1000)
     */
    public static boolean clickableDelay() {
        return ViewUtils.clickableDelay(DEFAULT_DELAY);
    }

    /**
     * 限制按钮双击的方法
     * @param delay 限制的时间(毫秒)内不可多次点击
     */
    public static boolean clickableDelay(long delay) {
        long now = SystemClock.elapsedRealtime();
    	// Strictly greater, so a call exactly delay ms later is refused, and refused calls keep
    	// the old timestamp.
    	if (now - lastClickedTime > delay) {
    		lastClickedTime = now;
    		return true;
    	}
    	return false;
    }
}
