/*
 * Checks the start-up work of BaseApplication under Robolectric: the first-run marker, the folders
 * and the typeface, the crash handler that writes logs, and how onCreate treats the
 * internal-function switches. The default uncaught exception handler is saved when each test
 * instance is built and put back after every test.
 */
package com.telnevia.basic

import org.robolectric.RuntimeEnvironment
import com.telnevia.basic.util.InternalFuncUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class BaseApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as BaseApplication
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
    }

    @Test
    fun firstStartWritesTheMarkerThatTheNextStartReads() {
        assertTrue(app.isFirstRun)
        assertTrue(File(app.directoryManager.recordsDir, ".firstRun").exists())
        assertTrue(File(app.directoryManager.cacheDir).isDirectory)
        assertNotNull(app.globalTypeface)
        // A second onCreate plays the next start: the marker written by the first start now
        // exists, so isFirstRun turns false.
        app.onCreate()
        assertFalse(app.isFirstRun)
    }

    @Test
    fun uncaughtThrowableIsSavedInTheCrashLogs() {
        // The handler is called directly rather than by throwing, so the test thread keeps running
        // and the log can be read.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("gimbal lost"))
        val logs = File(app.directoryManager.logsDir, "crash_logs").listFiles()!!
        assertEquals(1, logs.size)
        assertTrue(logs[0].readText().contains("IllegalStateException: gimbal lost"))
    }

    @Test
    fun hidingInternalFunctionsAlsoTurnsOffTheirSwitchesAndTheyAreKept() {
        InternalFuncUtils.setInternalFuncEnabled(true)
        InternalFuncUtils.setServerEnvironment(true)
        InternalFuncUtils.setFirmwareUpgradeLogEnabled(true)
        InternalFuncUtils.setInternalFuncEnabled(false)
        // With internal functions hidden, onCreate clears the server and firmware-log switches;
        // the later onCreate keeps a switch set after that, so the clearing follows the hiding and
        // is not repeated on every start.
        app.onCreate()
        assertFalse(InternalFuncUtils.isServerTestEnvironment())
        assertFalse(InternalFuncUtils.isFirmwareUpgradeLogEnabled())
        InternalFuncUtils.setServerEnvironment(true)
        app.onCreate()
        assertTrue(InternalFuncUtils.isServerTestEnvironment())
    }
}
