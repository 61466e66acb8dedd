/*
 * Drives the move controllers from ControllerFactory, and the single-time controller of
 * GimbalModule, against a simulated protocol-2 gimbal connected in setUp. Each test sets a
 * callback, starts a move and pumps the looper until a finish, arrival or error is reported. It
 * then checks the simulated gimbal's yaw and pitch, which hold angles times 100. The error paths
 * are triggered by moving before prepare and by starting after the gimbal disconnects.
 */
package com.telnevia.ble

import com.telnevia.ble.entity.Axis
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.extensions.joystick.AutoMoveController
import com.telnevia.ble.extensions.joystick.SingleTimeMoveController
import com.telnevia.ble.extensions.joystick.TargetAngle
import com.telnevia.ble.factory.ControllerFactory
import com.telnevia.gimbal.GimbalModule
import com.telnevia.router.gimbal.ISingleTimeMoveController
import host.gimbal.SimulatedGimbal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The auto-move and single-time move controllers of ControllerFactory driving a simulated gimbal. */
@RunWith(RobolectricTestRunner::class)
class MoveControllersTest {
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
    fun autoMoveVisitsEachTrackPoint() {
        val controller = ControllerFactory().obtainAutoMoveController(device)
        val arrived = ArrayList<TargetAngle>()
        controller.onMoveCallback = object : AutoMoveController.Callback {
            override fun onArrive(controller: AutoMoveController, angle: TargetAngle) { arrived.add(angle) }
            override fun onStart() {}
            override fun onError(errorCode: Int, message: String) = throw AssertionError(message)
            override fun onFinish() {}
            override fun onCancel() {}
        }
        // With reset off, the gimbal is expected to stay at the last point's angles for the check
        // below.
        controller.setResetWhenOver(false)
        controller.setTrackPoints(listOf(TargetAngle(Axis.COURSE, 30), TargetAngle(Axis.PITCH, -20)))
        controller.start()
        // Waits for both arrivals and for the controller to stop, so the angles are read after the
        // run ends.
        GimbalHost.waitFor { arrived.size == 2 && !controller.isRunning }
        // 30 degrees of course and -20 of pitch give yaw 3000 and pitch -2000, each axis moved by
        // its own track point.
        assertEquals(listOf(3000, -2000), listOf(gimbal.yaw, gimbal.pitch))
    }

    @Test
    fun singleTimeMoveTurnsTheCourseByTheAngle() {
        val controller = ControllerFactory().obtainSingleTimeMoveController(device)
        var finished = false
        controller.onMoveCallback = object : SingleTimeMoveController.Callback {
            override fun onProgress(course: Int, pitch: Int) {}
            override fun onStart() {}
            override fun onError(errorCode: Int, message: String) = throw AssertionError(message)
            override fun onFinish() { finished = true }
            override fun onCancel() = throw AssertionError("cancelled")
        }
        var ready = false
        // prepare has to finish before move; here it switches the gimbal to follow mode 1.
        controller.prepare { ready = true }
        GimbalHost.waitFor { ready }
        assertEquals(1, gimbal.followMode)
        controller.move(100, 10, 0)
        GimbalHost.waitFor { finished }
        assertFalse(controller.isRunning)
        // The course is checked within a range rather than at one value, since the turn depends on
        // timing. The pitch stays at 0.
        assertTrue("course ${gimbal.yaw}", gimbal.yaw in 600..1200)
        assertEquals(0, gimbal.pitch)
    }

    @Test
    fun singleMoveOfTheGimbalModuleTurnsFromItsStartingAngle() {
        val controller = GimbalModule().getSingleTimeMoveController()
        var finished = false
        controller.setCallback(object : ISingleTimeMoveController.Callback {
            override fun onProgress(course: Int, pitch: Int) {}
            override fun onStart() {}
            override fun onError(code: Int, msg: String) = throw AssertionError(msg)
            override fun onFinish() { finished = true }
            override fun onCancel() = throw AssertionError("cancelled")
        })
        // in another mode at first: the move's prepare sets follow mode and sees it reported (a
        // still gimbal's unchanged state reaches no observer)
        gimbal.followMode = 0
        // slow and wide, so the limit check (a course that stays put for 2.5 s) runs while it turns
        controller.move(-20, 15, 50, 0)
        // Waits 20 s instead of the default 10, to allow for the slow move and its 2.5 s limit
        // check.
        GimbalHost.waitFor(20000) { finished }
        // Yaw must land between 2500 and 3300; it is a range because the timed turn is not exact.
        assertTrue("course ${gimbal.yaw}", gimbal.yaw in 2500..3300)
    }

    @Test
    fun movesThatCannotRunReportTheirError() {
        val errors = ArrayList<Int>()
        // One object serves both controller types, so errors collects their codes in the order
        // they are reported.
        val callback = object : SingleTimeMoveController.Callback, AutoMoveController.Callback {
            override fun onProgress(course: Int, pitch: Int) {}
            override fun onArrive(controller: AutoMoveController, angle: TargetAngle) {}
            override fun onStart() {}
            override fun onError(errorCode: Int, message: String) { errors.add(errorCode) }
            override fun onFinish() {}
            override fun onCancel() {}
        }
        // the angle joystick moved before prepare: ERROR_MOVE_FAIL
        val joystick = ControllerFactory().obtainSingleTimeMoveController(device)
        joystick.onMoveCallback = callback
        // This call comes before the disconnect, and errors expects its code 6 ahead of the auto
        // move's 0.
        joystick.move(100, 10, 0)
        // an auto move started while the gimbal is gone: ERROR_DEVICE_DISCONNECTED
        val autoMove = ControllerFactory().obtainAutoMoveController(device)
        autoMove.onMoveCallback = callback
        autoMove.setTrackPoints(listOf(TargetAngle(Axis.COURSE, 30)))
        gimbal.disconnect()
        // The start must see the device as disconnected, so the test waits for that state first.
        GimbalHost.waitFor { !device.isConnected }
        autoMove.start()
        GimbalHost.waitFor { errors.size == 2 }
        assertEquals(listOf(6, 0), errors)
    }
}
