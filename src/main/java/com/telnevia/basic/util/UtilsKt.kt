/*
 * Top-level helpers for the default MMKV store, a screen-notch check, an email pattern match, a
 * lookup of installed packages and a list index that falls back to 0. hasNotch runs several
 * vendor-specific probes in turn through reflection or system features, and any probe that throws
 * is treated as finding no notch.
 */
@file:JvmName("UtilsKt")

package com.telnevia.basic.util

import android.content.Context
import com.tencent.mmkv.MMKV

fun isMMKVInited():Boolean {
    return true
}

fun getMMKV(): MMKV {
    return MMKV.defaultMMKV()
}

fun Context.hasNotch(): Boolean {
    var ret = false
    try {
        val HwNotchSizeUtilClz = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
        val get = HwNotchSizeUtilClz.getMethod("hasNotchInScreen")
        ret = get.invoke(HwNotchSizeUtilClz) as Boolean
    } catch (e: Exception) {
    }
    // Each later probe runs only while every earlier one has found no notch.
    if (!ret) {
        ret = packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }
    if (!ret) {
        try {
            val clz = Class.forName("android.os.SystemProperties")
            val get = clz.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            val result = get.invoke(null, "ro.miui.notch", 0) as Int
            // Only a stored value of exactly 1 counts as a notch; the default of 0 means the
            // property is absent.
            ret = if (result == 1) {
                true
            } else {
                false
            }
        } catch (e: Exception) {
        }
    }
    if (!ret) {
        try {
            val ftFeatureClz = classLoader.loadClass("com.util.FtFeature")
            val get = ftFeatureClz.getMethod("isFeatureSupport", Int::class.javaPrimitiveType!!)
            ret = get.invoke(ftFeatureClz, 0x00000020) as Boolean
        } catch (e: Exception) {

        }
    }
    return ret
}

fun String.isEmailAddr() : Boolean {
    return this.matches(Regex("^[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z\\d]{2,4}$"))
}

fun Context.isAppInstalled(packageName:String):Boolean {
    var install = false
    // Scans the whole package list linearly and stops at the first exact name match.
    val packageList = packageManager.getInstalledPackages(0)
    for(i in packageList.indices) {
        if(packageList[i].packageName == packageName) {
            install = true
            break
        }
    }
    return install
}

fun getPosition(list: Collection<String>?, item: String?): Int {
    var position = 0
    if(!item.isNullOrEmpty()) {
        // A null list, an item not in the list and a null or empty item all give 0, the same as
        // the first entry, so getPosition(["a","b"], "c") returns 0.
        position = list?.indexOf(item) ?: 0
        if(position < 0) {
            position = 0
        }
    }
    return position
}
