/*
 * Loads the private-info native library and exposes a native authorize call and a lookup of the
 * MMKV encryption key that may throw SecurityException.
 */
package com.telnevia.jni.privateinfo;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 私有信息提供
 */

public class PrivateInfoProvider {
    static {
        System.loadLibrary("private-info");
    }

    public static native boolean authorize(@NonNull Context context, String authKey);

    /**
     * MMKV密钥
     */
    @NonNull
    public static native String getMMKVCryptKey() throws SecurityException;

}
