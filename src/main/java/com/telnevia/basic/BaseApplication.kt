/*
 * Serves as the process-wide application object: it publishes itself as a singleton, sets up
 * storage, analytics, crash logging and a global font at startup, and records the most recently
 * started activity through lifecycle callbacks. instance can be read only after onCreate has
 * assigned it. First-run state comes from whether a marker file exists under
 * directoryManager.recordsDir. The class also offers helpers for the signing-certificate digest
 * and for a device-derived identifier.
 */
package com.telnevia.basic

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager

import com.snail.commons.AppHolder
import com.snail.commons.entity.CrashHandler
import com.snail.commons.utils.Logger
import com.snail.commons.utils.SignUtils
import com.snail.commons.utils.isRunInDebug
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import java.io.File
import java.util.Locale
import java.util.UUID

open class BaseApplication : Application(), Application.ActivityLifecycleCallbacks {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var application: BaseApplication? = null

        /**
         * Throws NullPointerException if read before onCreate runs.
         */
        val instance: BaseApplication
            get() = application!!
    }

    private var phoneUniqueId: String? = null

    val directoryManager = DirectoryManager()

    val sysDefaultLocale: Locale = Locale.getDefault()

    var globalTypeface: Typeface? = null
        private set

    /**
     * Any assignment, true or false, creates the marker file if it is missing, so the next launch
     * reads false.
     */
    var isFirstRun: Boolean = false
        set(value) {
            field = value
            try {
                val witchFile = File(directoryManager.recordsDir, ".firstRun")
                if (witchFile.exists().not()) witchFile.createNewFile()
            } catch (ex: Throwable) {
                throw ex
            }
        }

    var topActivity: Activity? = null

    override fun onCreate() {
        // Assigned before super.onCreate so that instance works for code triggered during startup.
        application = this
        super.onCreate()

        try {
            // A missing marker means first run; this assignment also goes through the setter,
            // which creates the marker. On an exception the value stays false.
            isFirstRun = !File(directoryManager.recordsDir, ".firstRun").exists()
        } catch (ex: Exception) {

        }

        AppHolder.init(this)
        MMKV.initialize(this)
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null)
        setTypefaceForGlobal()

        // In debug builds the filter accepts every tag and message.
        if (isRunInDebug) {
            Logger.setPrintLevel(62)
            Logger.setFilter(object : Logger.Filter {
                override fun accept(tag: String, log: String): Boolean {
                    return true
                }
            })
        }

        registerActivityLifecycleCallbacks(this)

        // Crash logs go under logsDir/crash_logs; the callback prints the trace, reports the error
        // to analytics and returns true.
        CrashHandler.getInstance().init(this, File(directoryManager.logsDir, "crash_logs"), object : CrashHandler.HandleCallback {
            override fun onSaved(detailError: String, e: Throwable): Boolean {
                e.printStackTrace()
                MobclickAgent.reportError(this@BaseApplication, e)
                return true
            }
        })
    }

    val appSignature: String
        get() {
            val pkgInfo = SignUtils.getSignatureInstalled(AppHolder.context)
            // Falls back to an empty string when no signature info is available, which makes
            // isSignedRelease false.
            return pkgInfo?.md5 ?: ""
        }

    fun isSignedRelease(): Boolean {
        // Compares case-insensitively against a fixed digest string.
        return "13f4c66311dd6ec78ba9fd0fa49ab4bc".equals(appSignature, true)
    }

    /**
     * Builds a UUID from the IMEI/device ID, SIM serial number and Android ID;
     * returns a fixed ID if reading them fails.
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getPhoneUniqueId(): String? {
        // The high 64 bits are the Android ID's hash; the low bits are the IMEI hash shifted left
        // 32 and ORed with the SIM serial hash. Missing values hash as empty strings, and any
        // exception, such as a missing permission, yields the fixed fallback ID.
        var uuid: String? = try {
            if (phoneUniqueId == null) {
                val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val imeil = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tm.imei ?: ""
                } else tm.deviceId ?: ""
                val simSerialNumber = tm.simSerialNumber ?: ""
                val sid = (Settings.Secure.getString(AppHolder.context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")
                UUID(sid.hashCode().toLong(), (imeil.hashCode().toLong() shl 32) or simSerialNumber.hashCode().toLong()).toString()
            } else phoneUniqueId
        } catch (ex: Exception) {
            "11111111-1111-1111-1111-111111111111"
        }
        return uuid
    }

    private fun setTypefaceForGlobal() {
        try {
            globalTypeface = Typeface.createFromAsset(assets, "font/global.ttf")
            // Replaces the static SERIF typeface by reflection so that serif text uses the bundled
            // font. If loading fails, globalTypeface stays null; if reflection fails, SERIF keeps
            // its old value. Either failure is only printed.
            val field = Typeface::class.java.getDeclaredField("SERIF")
            field.isAccessible = true
            field.set(null, globalTypeface)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // Set on start rather than on resume.
        topActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        MobclickAgent.onResume(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        MobclickAgent.onPause(activity)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle?) {}

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {
        // Matched by class name, so destroying any instance of the same activity class clears the
        // reference.
        if (activity.javaClass.name == topActivity?.javaClass?.name) topActivity = null
    }

    fun onKillProcess() {
        // Forwards the process-kill notice to analytics; nothing in this class calls it.
        MobclickAgent.onKillProcess(this)
    }
}
