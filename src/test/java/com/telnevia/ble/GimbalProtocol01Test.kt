/*
 * Runs the same BLE layer against simulated gimbals built with protocolType 0 or 1, each with its
 * own uuidType. The tests check firmware reads, parameter writes, mixed key settings, and joystick
 * and camera-mode pushes, giving the same kinds of results as the protocol-2 tests. Here setUp
 * only initialises the layer; each test makes and connects its own gimbal, since the name and
 * protocol differ. Parameters in these gimbals are addressed by board, command and parameter bytes
 * through key(), which the tests use to read what a write stored.
 */
package com.telnevia.ble

import com.snail.easyble.core.Ble
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.data.CameraMode
import com.telnevia.ble.data.GimbalState
import com.telnevia.ble.data.MotorStrength
import com.telnevia.ble.entity.Axis
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.extensions.joystick.AutoMoveController
import com.telnevia.ble.extensions.joystick.OnMoveCallback
import com.telnevia.ble.extensions.joystick.TargetAngle
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.factory.ControllerFactory
import com.telnevia.ble.factory.ExtendedRequesterFactory
import com.telnevia.gimbal.Gimbal
import host.gimbal.Protocol01
import host.gimbal.SimulatedGimbal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs of the BLE layer against simulated gimbals that speak protocol 0 (Vimble2) and 1 (G6). */
@RunWith(RobolectricTestRunner::class)
class GimbalProtocol01Test {

    @Before
    fun setUp() = GimbalHost.init()

    @After
    fun tearDown() = GimbalHost.release()

    @Test
    fun protocol0ReadsVersionsAndWritesMotorStrength() {
        val gimbal = SimulatedGimbal("Vimble2_0001", uuidType = "SPG2", protocolType = 0)
        val device = GimbalHost.connect(gimbal)
        val cache = BleManager.instance.getRealCache(device)
        GimbalHost.waitFor { cache.getFirmwareVersion(Firmware.Type.BLUETOOTH) != null }
        // These are the same version codes as the protocol-2 gimbal, but read through this
        // protocol's frames.
        assertEquals(0x0203, cache.getFirmwareVersion(Firmware.Type.GIMBAL)!!.versionCode())
        assertEquals(0x0105, cache.getFirmwareVersion(Firmware.Type.BLUETOOTH)!!.versionCode())

        val requester = ExtendedRequesterFactory().getGeneralMotorStrenthRequester(device)
        assertEquals(MotorStrength(30, 40, 20), GimbalHost.setAndGet(device, requester, MotorStrength(30, 40, 20)))
        // course, roll and pitch boards hold parameter 27
        assertEquals(30, SimulatedGimbal.toInt(gimbal.params[gimbal.key(0, 6, byteArrayOf(27))]!!))
        assertEquals(40, SimulatedGimbal.toInt(gimbal.params[gimbal.key(2, 6, byteArrayOf(27))]!!))
    }

    /** The camera's Wi-Fi state, pushed unasked while a parameter read waits, leaves the read to its own answer. */
    @Test
    fun protocol0WifiStatePushKeepsPendingRead() {
        val gimbal = SimulatedGimbal("Vimble2_0001", uuidType = "SPG2", protocolType = 0)
        val device = GimbalHost.connect(gimbal)
        // Seeds only board 0 with 30; the other boards keep the simulator's own values, which read
        // as 50 below.
        gimbal.put(0, 0x06, byteArrayOf(27), SimulatedGimbal.le(30))
        // For every written frame whose byte 3 is 0x06, the gimbal also notifies the extra frame
        // built by Protocol01.frame(4, 0x02, [0]), which the read must not take as its answer.
        gimbal.addFrameHandler { g, _, frame -> if (frame[3] == 0x06.toByte()) g.notify(Protocol01.frame(4, 0x02, byteArrayOf(0))); false }
        var got: MotorStrength? = null
        // This is a forced read, so the values come from the gimbal rather than from the cache.
        ExtendedRequesterFactory().getGeneralMotorStrenthRequester(device).getParams(true, object : OnGetCallback<MotorStrength> {
            override fun onDataGet(params: MotorStrength) { got = params }
            override fun onFail(msg: String) = throw AssertionError(msg)
        })
        GimbalHost.waitFor { got != null }
        // The 30 from board 0 shows that the read was matched to its own answer despite the pushed
        // frame.
        assertEquals(MotorStrength(30, 50, 50), got)
    }

    /** Without rotation to an angle, auto-move falls back to the tracking mover, which protocol 0 does not support. */
    @Test
    fun protocol0AutoMoveReportsUnsupported() {
        val device = GimbalHost.connect(SimulatedGimbal("Vimble2_0001", uuidType = "SPG2", protocolType = 0))
        val controller = ControllerFactory().obtainAutoMoveController(device)
        // -1 means no error has been reported yet; the wait below ends on the first onError.
        var error = -1
        controller.onMoveCallback = object : AutoMoveController.Callback {
            override fun onArrive(controller: AutoMoveController, angle: TargetAngle) {}
            override fun onStart() {}
            override fun onError(errorCode: Int, message: String) { error = errorCode }
            override fun onFinish() {}
            override fun onCancel() {}
        }
        controller.setTrackPoints(listOf(TargetAngle(Axis.COURSE, 30)))
        controller.start()
        GimbalHost.waitFor { error != -1 }
        assertEquals(OnMoveCallback.ERROR_UNSUPPORTED, error)
        // The failed start leaves the controller stopped.
        assertFalse(controller.isRunning)
    }

    @Test
    fun protocol1WritesModeKeysAndTakesPushes() {
        val gimbal = SimulatedGimbal("G6_0001", uuidType = "G6", protocolType = 1)
        val device = GimbalHost.connect(gimbal)
        val keys = mapOf<String, Any>("modeKeyDoubleClickFunction" to 2, "modeKeyTrebleClickFunction" to 3)
        // Both mode-key functions are written in one mixed request and must read back equal.
        assertEquals(keys, GimbalHost.setAndGet(device, ExtendedRequesterFactory().getMixParamsRequester(device, keys.keys.toList()), keys))
        // The treble-click value 3 ends up on board 2 under command 0x0E, parameter 38.
        assertEquals(3, SimulatedGimbal.toInt(gimbal.params[gimbal.key(2, 0x0E, byteArrayOf(38))]!!))

        val states = ArrayList<GimbalState>()
        val modes = ArrayList<CameraMode>()
        val observer = object : SimpleBleEventObserver() {
            override fun onResponseEvent(event: ResponseEvent) {
                if (event.reqRespId == 48) states.add(event.data as GimbalState)
                if (event.reqRespId == 49) modes.add(event.data as CameraMode)
            }
        }
        Ble.instance.registerObserver(observer)
        Gimbal.instance.getPushRequester().controlJoystick(false, 100, 50)
        GimbalHost.waitFor { states.isNotEmpty() }
        // Joystick values 100 and 50 come back as angles 1.0 and 0.5, again one hundredth of the
        // sent values, together with the battery value the simulator holds.
        assertEquals(GimbalState(1, 1.0f, 0.0f, 0.5f, gimbal.battery), states.last())
        Gimbal.instance.getPushRequester().pushCameraMode(1)
        GimbalHost.waitFor { modes.isNotEmpty() }
        assertEquals(1, modes.last().mode)
        Ble.instance.unregisterObserver(observer)
    }
}
