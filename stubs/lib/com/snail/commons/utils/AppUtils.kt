// Stand-in for the snail commons library's app and network state functions (not served by any
// registry). The app calls each of them in several forms, so each form is here.
@file:JvmName("AppUtils")

package com.snail.commons.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager

/** Whether the app is a debuggable build. */
val Context.isRunInDebug: Boolean
    @JvmName("isRunInDebugBuild") get() = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

fun Context.isRunInDebug(): Boolean = isRunInDebug

@JvmName("isRunInDebugOf")
fun isRunInDebug(context: Context): Boolean = context.isRunInDebug

/** Whether a network connection is up. */
@Suppress("DEPRECATION")
fun Context.isNetworkAvailable(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}

@JvmName("isNetworkAvailableOf")
fun isNetworkAvailable(context: Context): Boolean = context.isNetworkAvailable()
