/*
 * Each test opens one advanced-settings screen on a simulated gimbal that setUp seeds and
 * connects. It waits with GimbalHost.waitFor until the screen shows the values it read, then edits
 * the views directly. Screens with a save button go through save(), which waits for the result
 * toast, while the trigger and mode-key screens send on a radio click instead. The screen is then
 * built again as a new activity, so the expected values can only come from the gimbal, and some
 * tests also read the gimbal's stored parameters directly.
 */
package com.telnevia.gimbal

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.snail.easyble.core.Ble
import com.telnevia.ble.GimbalHost
import com.telnevia.gimbal.ui.activity.advancesettings.GimbalFollowActivity
import com.telnevia.gimbal.ui.activity.advancesettings.GimbalRockerActivity
import com.telnevia.gimbal.ui.activity.advancesettings.GimbalRotationActivity
import com.telnevia.gimbal.ui.activity.advancesettings.GimbalRotationAkActivity
import com.telnevia.gimbal.ui.activity.advancesettings.GimbalSceneActivity
import com.telnevia.gimbal.ui.activity.advancesettings.ModeKeyConfigActivity
import com.telnevia.gimbal.ui.activity.advancesettings.ModeKeyItemConfigActivity
import com.telnevia.gimbal.ui.activity.advancesettings.MotorStrengthActivity
import com.telnevia.gimbal.ui.activity.advancesettings.TriggerKeyConfigActivity
import host.gimbal.SimulatedGimbal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Each advanced setting is read from the gimbal, changed on its screen, saved, and read back by the screen opened again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class AdvanceSettingsTest {
    /**
     * A new gimbal per test, since JUnit creates a new instance for each test method.
     */
    private val gimbal = SimulatedGimbal("FY_Stabilizer_0001")

    /** The gimbal starts with 1 in each of its joystick, follow and key parameters. */
    @Before
    fun setUp() {
        // Thirty parameter ids, 10 to 39, each get the little-endian value 1; this happens before
        // connecting so the screens' first read sees it.
        for (id in 10..39) gimbal.put(2, 32, byteArrayOf(id.toByte()), SimulatedGimbal.le(1))
        GimbalHost.connect(gimbal)
    }

    @After
    fun tearDown() {
        // Stops any scan and releases the host so each test connects afresh.
        Ble.instance.stopScanQuietly()
        GimbalHost.release()
    }

    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

    private fun Activity.seekBar(id: Int) = findViewById<SeekBar>(id)

    /**
     * Clears recorded toasts first, so the wait ends only on this save's toast, then requires that
     * toast to be the success text; any other toast fails the test.
     */
    private fun save(activity: Activity) {
        ShadowToast.reset()
        activity.findViewById<View>(R.id.btnSave).performClick()
        GimbalHost.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun followSetting() {
        val ids = intArrayOf(R.id.sbCourseDead, R.id.sbCourseSpeed, R.id.sbPitchDead, R.id.sbPitchSpeed)
        var activity: Activity = open(GimbalFollowActivity::class.java)
        // The seeded 1 must show in all four bars first, so the test never edits bars the screen
        // has not yet filled.
        GimbalHost.waitFor { ids.all { activity.seekBar(it).progress == 1 } }
        // Bars get 5, 6, 7 and 8 in id order, matched again after reopening.
        ids.forEachIndexed { i, id -> activity.seekBar(id).progress = 5 + i }
        save(activity)
        activity = open(GimbalFollowActivity::class.java)
        GimbalHost.waitFor { ids.map { activity.seekBar(it).progress } == listOf(5, 6, 7, 8) }
    }

    @Test
    fun joystickSetting() {
        var activity: Activity = open(GimbalRockerActivity::class.java)
        // A seeded 1 shows as the course-reverse box checked, so the test unchecks it to see a
        // change.
        GimbalHost.waitFor { activity.seekBar(R.id.sbCourseSpeed).progress == 1 && activity.findViewById<CheckBox>(R.id.chkCourseReverse).isChecked }
        activity.findViewById<CheckBox>(R.id.chkCourseReverse).isChecked = false
        activity.seekBar(R.id.sbCourseSpeed).progress = 60
        activity.seekBar(R.id.sbPitchSpeed).progress = 70
        save(activity)
        activity = open(GimbalRockerActivity::class.java)
        GimbalHost.waitFor { activity.seekBar(R.id.sbCourseSpeed).progress == 60 && activity.seekBar(R.id.sbPitchSpeed).progress == 70 }
        assertEquals(false, activity.findViewById<CheckBox>(R.id.chkCourseReverse).isChecked)
    }

    @Test
    fun shootingScene() {
        var activity: Activity = open(GimbalSceneActivity::class.java)
        // Scene buttons are found by string tag; the scene starts on tag "0".
        GimbalHost.waitFor { activity.findViewById<RadioGroup>(R.id.rgScene).findViewWithTag<RadioButton>("0").isChecked }
        activity.findViewById<RadioGroup>(R.id.rgScene).findViewWithTag<RadioButton>("2").isChecked = true
        save(activity)
        activity = open(GimbalSceneActivity::class.java)
        GimbalHost.waitFor { activity.findViewById<RadioGroup>(R.id.rgScene).findViewWithTag<RadioButton>("2").isChecked }
    }

    /** The bars run over the product's range (-100..100), so progress 150 is strength 50. */
    @Test
    fun motorStrength() {
        val ids = intArrayOf(R.id.sbCourse, R.id.sbPitch, R.id.sbRoll)
        var activity: Activity = open(MotorStrengthActivity::class.java)
        GimbalHost.waitFor { ids.all { activity.seekBar(it).progress == 150 } }
        // Progress 130, 140 and 120 are strengths 30, 40 and 20 on the -100..100 range.
        ids.forEachIndexed { i, id -> activity.seekBar(id).progress = intArrayOf(130, 140, 120)[i] }
        save(activity)
        // The assertion pairs course, pitch and roll with gimbal parameters 9, 7 and 8.
        assertEquals(listOf(30, 40, 20), listOf(gimbal.param(9), gimbal.param(7), gimbal.param(8)))
        activity = open(MotorStrengthActivity::class.java)
        GimbalHost.waitFor { ids.map { activity.seekBar(it).progress } == listOf(130, 140, 120) }
    }

    @Test
    fun triggerKey() {
        val activity = open(TriggerKeyConfigActivity::class.java)
        val group = activity.findViewById<RadioGroup>(R.id.rgFunction)
        GimbalHost.waitFor { group.findViewWithTag<RadioButton>("1").isChecked }
        // This screen has no save button: the radio click itself sends, and the wait ends on the
        // toast that follows; parameter 36 then holds 3.
        ShadowToast.reset()
        group.findViewWithTag<RadioButton>("3").performClick()
        GimbalHost.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(3, gimbal.param(36))
        // A second instance, opened while the first is still up, must show tag "3" from its own
        // read.
        val reopened = open(TriggerKeyConfigActivity::class.java)
        GimbalHost.waitFor { reopened.findViewById<RadioGroup>(R.id.rgFunction).findViewWithTag<RadioButton>("3").isChecked }
    }

    /** The mode key's double-click function is read, changed on its item screen and read back. */
    @Test
    fun modeKey() {
        var activity: Activity = open(ModeKeyConfigActivity::class.java)
        // Builds the expected row text for a function number f: the double-click label, ": ", then
        // the function string formatted with f.
        val text = { f: Int -> activity.getString(R.string.mode_key_double_click) + ": " + activity.getString(R.string.function, f) }
        GimbalHost.waitFor { activity.findViewById<TextView>(R.id.tvDoubleClick).text.toString() == text(1) }
        activity.findViewById<View>(R.id.tvDoubleClick).performClick()
        // The item screen is built from the intent the row click started.
        val item = Robolectric.buildActivity(ModeKeyItemConfigActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        ShadowToast.reset()
        item.findViewById<RadioGroup>(R.id.rgFunction).findViewWithTag<RadioButton>("2").performClick()
        GimbalHost.waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The item screen's click sets parameter 37 directly, with no save step on the list
        // screen.
        assertEquals(2, gimbal.param(37))
        activity = open(ModeKeyConfigActivity::class.java)
        GimbalHost.waitFor { activity.findViewById<TextView>(R.id.tvDoubleClick).text.toString() == text(2) }
    }

    @Test
    fun rotation() {
        var activity: Activity = open(GimbalRotationActivity::class.java)
        activity.findViewById<View>(R.id.tvCourse).performClick()
        // The course picker is a dialog; its list is found by searching the dialog's view tree.
        val list = findList(ShadowDialog.getLatestDialog().window!!.decorView)!!
        // Picks the fourth entry (position and id 3), which the reopened screen must show ending
        // in "30 m/r".
        list.performItemClick(null, 3, 3)
        save(activity)
        activity = open(GimbalRotationActivity::class.java)
        GimbalHost.waitFor { activity.findViewById<TextView>(R.id.tvCourse).text.endsWith("30 m/r") }
    }

    /** The AK page's course and pitch times, photo interval and exposure go out together and are read back. */
    @Test
    fun akRotation() {
        val ids = intArrayOf(R.id.tvCourse, R.id.tvPitch, R.id.tvPhotoInterval, R.id.tvPhotoExp)
        val texts = { a: Activity -> ids.map { a.findViewById<TextView>(it).text.toString() } }
        var activity: Activity = open(GimbalRotationAkActivity::class.java)
        GimbalHost.waitFor { texts(activity) == listOf("00:00:01", "00:00:01", "1", "1") }
        val values = listOf("00:01:30", "00:00:45", "5", "2")
        // Text is written straight onto the four views without any picker; the reopened screen
        // must show the same strings.
        ids.forEachIndexed { i, id -> activity.findViewById<TextView>(id).text = values[i] }
        save(activity)
        activity = open(GimbalRotationAkActivity::class.java)
        GimbalHost.waitFor { texts(activity) == values }
    }

    /**
     * Depth-first search returning the first ListView in child order, or null when the tree has
     * none.
     */
    private fun findList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }
}
