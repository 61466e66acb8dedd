/*
 * End-to-end checks of the BLE layer talking to a simulated gimbal under Robolectric. Each test
 * gets a new gimbal instance, and setUp initialises the layer and connects to the gimbal by scan
 * before any request is made. Requests go through GimbalHost helpers that pump the main looper
 * until a callback fires. Pushes from the gimbal are caught by observers registered with Ble and
 * filtered by reqRespId. Assertions compare both what the app decoded and what the simulated
 * gimbal stored, and tearDown destroys the layer so the next test starts from a fresh init.
 */
package com.telnevia.ble

import android.os.Looper
import com.snail.easyble.core.Ble
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.data.DelayPhotography
import com.telnevia.ble.data.DeviceInfo
import com.telnevia.ble.data.FollowSetting
import com.telnevia.ble.data.GimbalState
import com.telnevia.ble.data.JoystickSetting
import com.telnevia.ble.data.KeyClick
import com.telnevia.ble.data.KeyState
import com.telnevia.ble.data.MotorStrength
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.extensions.data.ShootingScene
import com.telnevia.ble.factory.ExtendedRequesterFactory
import com.telnevia.ble.request.GetRequest
import com.telnevia.ble.request.SetRequest
import com.telnevia.gimbal.Gimbal
import host.gimbal.SimulatedGimbal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Jobs of the BLE layer against a simulated protocol-2 gimbal (the Smart Stabilizer of the table). */
@RunWith(RobolectricTestRunner::class)
class GimbalJobsTest {
    /**
     * This is a field initialiser, so JUnit's new instance per test gives every test its own
     * gimbal state and its own log of written frames.
     */
    private val gimbal = SimulatedGimbal("FY_Stabilizer_0001")
    private lateinit var device: BleDevice

    @Before
    fun setUp() {
        GimbalHost.init()
        device = GimbalHost.connect(gimbal)
    }

    @After
    fun tearDown() = GimbalHost.release()

    @Test
    fun connectReadsFirmwareVersionsAndDeviceInfo() {
        val cache = BleManager.instance.getRealCache(device)
        // Firmware versions arrive after connect. The wait covers only the Bluetooth version, so
        // the test expects the gimbal version to be cached by then as well.
        GimbalHost.waitFor { cache.getFirmwareVersion(Firmware.Type.BLUETOOTH) != null }
        assertEquals(0x0203, cache.getFirmwareVersion(Firmware.Type.GIMBAL)!!.versionCode())
        assertEquals(0x0105, cache.getFirmwareVersion(Firmware.Type.BLUETOOTH)!!.versionCode())

        // A read of id 50 decodes to a DeviceInfo whose name and firmware version match the
        // simulated gimbal's.
        val info = GimbalHost.exec(device, false, GetRequest(50))!!.single().data as DeviceInfo
        assertEquals("FY_Stabilizer_0001", info.deviceName)
        assertEquals(0x0203, info.firmwareVersion)
    }

    /** Each settings requester writes to the gimbal, and a forced read brings the gimbal's values back. */
    @Test
    fun settingsAreWrittenAndReadBack() {
        val factory = ExtendedRequesterFactory()
        assertEquals(MotorStrength(30, 40, 20),
            GimbalHost.setAndGet(device, factory.getGeneralMotorStrenthRequester(device), MotorStrength(30, 40, 20)))
        // The three MotorStrength fields land in gimbal parameters 9, 7 and 8 in that order: 30
        // goes to 9, 40 to 7 and 20 to 8.
        assertEquals(listOf(30, 40, 20), listOf(gimbal.param(9), gimbal.param(7), gimbal.param(8)))

        assertEquals(FollowSetting(5, 6, 7, 8), GimbalHost.setAndGet(device, factory.getFollowSettingRequester(device), FollowSetting(5, 6, 7, 8)))
        assertEquals(JoystickSetting(1, 60, 0, 70), GimbalHost.setAndGet(device, factory.getJoystickSettingRequester(device), JoystickSetting(1, 60, 0, 70)))

        val keys = listOf("triggerKeyFunction", "courseDelayPhotographySpeed", "timingTakePhoto")
        val values = mapOf<String, Any>("triggerKeyFunction" to 3, "courseDelayPhotographySpeed" to 12, "timingTakePhoto" to 1)
        // The read-back map must equal the written one, and the triggerKeyFunction value 3 is
        // stored as gimbal parameter 36.
        assertEquals(values, GimbalHost.setAndGet(device, factory.getMixParamsRequester(device, keys), values))
        assertEquals(3, gimbal.param(36))
    }

    @Test
    fun shootingSceneIsWrittenAndReadBack() {
        val scene = GimbalHost.setAndGet(device, ExtendedRequesterFactory().getShootingSceneRequester(device), ShootingScene(ShootingScene.MODE_MOTION))
        assertEquals(ShootingScene.MODE_MOTION, scene.mode)
    }

    @Test
    fun pushesReachTheGimbalAndItsStateComesBack() {
        val states = ArrayList<GimbalState>()
        val modes = ArrayList<Int>()
        val observer = object : SimpleBleEventObserver() {
            override fun onResponseEvent(event: ResponseEvent) {
                // Events with id 48 carry a GimbalState and events with id 49 a CameraMode; all
                // other ids are ignored.
                if (event.reqRespId == 48) states.add(event.data as GimbalState)
                if (event.reqRespId == 49) modes.add((event.data as com.telnevia.ble.data.CameraMode).mode)
            }
        }
        Ble.instance.registerObserver(observer)
        Gimbal.instance.getPushRequester().controlJoystick(false, 200, -150)
        GimbalHost.waitFor { states.isNotEmpty() }
        // The joystick values 200 and -150 come back as angles 2.0 and -1.5, one hundredth of the
        // sent values.
        assertEquals(2.0f, states.last().courseAngle)
        assertEquals(-1.5f, states.last().pitchAngle)

        Gimbal.instance.getPushRequester().pushCameraMode(2)
        GimbalHost.waitFor { modes.isNotEmpty() }
        // The camera-mode push both changes the simulated gimbal and comes back as an id 49 event.
        assertEquals(2, gimbal.cameraMode)
        assertEquals(2, modes.last())
        Ble.instance.unregisterObserver(observer)
    }

    /** Pressing and releasing the record key gives key states and one short click. */
    @Test
    fun keyPressAndReleaseGiveAClick() {
        val keys = ArrayList<KeyState>()
        val clicks = ArrayList<KeyClick>()
        val observer = object : SimpleBleEventObserver() {
            override fun onResponseEvent(event: ResponseEvent) {
                if (event.reqRespId == 44) keys.add(event.data as KeyState)
                if (event.reqRespId == 47) clicks.add(event.data as KeyClick)
            }
        }
        Ble.instance.registerObserver(observer)
        // Two key frames come from the gimbal, pressed then released, with no wait between them.
        gimbal.pushKeys(record = true, mode = false, control = false)
        gimbal.pushKeys(record = false, mode = false, control = false)
        GimbalHost.waitFor { clicks.isNotEmpty() }
        // There is one KeyState event per frame, then a single click derived from the press and
        // release.
        assertEquals(listOf(true, false), keys.map { it.isRecKeyPressed })
        assertEquals(KeyClick(0, false), clicks.single())
        Ble.instance.unregisterObserver(observer)
    }

    @Test
    fun setOfFollowModeIsAppliedByTheGimbal() {
        // Setting id 54 to 2 changes the gimbal's follow mode. The cache catches up only when a
        // later state reaches it, hence the wait.
        assertTrue(GimbalHost.exec(device, true, SetRequest(54, 2))!!.single().result)
        assertEquals(2, gimbal.followMode)
        GimbalHost.waitFor { BleManager.instance.getRealCache(device).gimbalState?.followMode == 2 }
    }

    /** The requests of the delay-photography path service: enable, record points, set the duration, run the path. */
    @Test
    fun delayPhotographyPathRuns() {
        val runState = ArrayList<Int>()
        val observer = object : SimpleBleEventObserver() {
            override fun onResponseEvent(event: ResponseEvent) {
                if (event.reqRespId == 94) runState.add(event.data as Int)
            }
        }
        Ble.instance.registerObserver(observer)
        assertTrue(GimbalHost.exec(device, true, SetRequest(62, true))!!.single().result)
        gimbal.yaw = 1000
        gimbal.pitch = -500
        // Read id 90 records a point from the gimbal's current yaw and pitch, 1000 and -500.
        val first = GimbalHost.exec(device, false, GetRequest(90))!!.single().data as DelayPhotography
        assertEquals(DelayPhotography(1000, -500), first)
        // Id 91 sets the path duration to 30, and id 92 then sends the two points for the run.
        assertTrue(GimbalHost.exec(device, true, SetRequest(91, 30))!!.single().result)
        assertTrue(GimbalHost.exec(device, true, SetRequest(92, arrayOf(first, DelayPhotography(2000, 300))))!!.single().result)
        // the path takes its set 30 minutes; the end is reported after the last point
        GimbalHost.waitFor { runState == listOf(1) }
        // Advancing the looper clock by the whole duration lets the path finish without waiting in
        // real time, after which the run state reports 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        GimbalHost.waitFor { runState == listOf(1, 0) }
        // The gimbal ends at the last point, 2000 and 300.
        assertEquals(listOf(2000, 300), listOf(gimbal.yaw, gimbal.pitch))
        Ble.instance.unregisterObserver(observer)
    }

    /** A reply with a bad CRC is dropped by the parser; the queue sends the request again and gets the value. */
    @Test
    fun badCrcReplyIsDroppedAndTheRequestResent() {
        // Seeds a stored value in the simulated gimbal; the read below expects 2 back.
        gimbal.put(2, 48, ByteArray(0), byteArrayOf(2))
        gimbal.corruptNextAnswer = true
        val sent = gimbal.written.size
        assertEquals(2, GimbalHost.exec(device, false, GetRequest(61))!!.single().data)
        // Exactly two writes: the first request, whose corrupted answer is dropped, and one
        // resend.
        assertEquals(2, gimbal.written.size - sent)
    }

    /** With no answer the request is resent until its timeout, then the batch fails. */
    @Test
    fun unansweredRequestFails() {
        // The gimbal still receives frames but sends nothing back.
        gimbal.answering = false
        val sent = gimbal.written.size
        assertNull(GimbalHost.exec(device, true, SetRequest(61, 1)))
        // At least one resend happens before the timeout ends the batch.
        assertTrue(gimbal.written.size - sent >= 2)
        // The failed set of id 61 leaves the cached shooting scene unset.
        assertNull(BleManager.instance.getRealCache(device).shootingScene)
    }
}
