/*
 * Lets the user steer the gimbal directly: a joystick surface sends pan and tilt moves, a slider
 * sends roll moves, and radio buttons pick the follow mode. onCreate stops before wiring any
 * control if the presenter fails to initialize. Optional controls are shown only when the
 * presenter reports support. The presenter reports connection, camera state, follow mode, camera
 * mode and battery level through the view callbacks, which update the labels. On each connect it
 * is asked to read the parameters it needs.
 */
package com.telnevia.gimbal.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.JoystickControlContract
import com.telnevia.gimbal.presenter.JoystickControlPresenter
import com.telnevia.gimbal.ui.dialog.ConfigureNetworkDialog
import com.telnevia.gimbal.util.GimbalUtils
import com.telnevia.gimbal.widget.JoystickSurfaceView
import com.telnevia.gimbal.widget.SlideView
import com.snail.commons.utils.ToastUtils

/**
 * 摇杆控制页面：摇杆转动云台，滑条控制横滚，显示电量、跟随模式与相机模式
 */
class RemoteJoystickActivity : TitleBarInitMvpActivity<JoystickControlContract.View, JoystickControlContract.Presenter>(),
    JoystickControlContract.View {
    private val loadDialog by lazy { LoadDialog(this) }

    override fun createPresenter(): JoystickControlContract.Presenter {
        return JoystickControlPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_remote_joystick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply { setTitle(R.string.joystick) })
        // A false result leaves every control below without listeners or visibility changes.
        if (!presenter.initialize(this)) {
            return
        }
        val joystickView = findViewById<JoystickSurfaceView>(R.id.joystickView)
        joystickView.callback = object : JoystickSurfaceView.JoystickCallback {
            override fun onJoystickStartMove() {
            }

            override fun onJoystickDirectionChange(degrees: Int, distance: Int) {
                // First argument false marks a pan/tilt move rather than a roll move; the
                // joystick's total radius is passed as the scale for distance.
                presenter.move(false, degrees, distance, joystickView.totalRadius)
            }

            override fun onJoystickBackToCenter() {
                // Releasing the stick sends zero degrees and zero distance.
                presenter.move(false, 0, 0, joystickView.totalRadius)
            }
        }
        val slideView = findViewById<SlideView>(R.id.slideView)
        slideView.visibility = if (presenter.supportRollControl()) View.VISIBLE else View.GONE
        // The signed slider distance becomes a direction and a magnitude: -40 gives 180 degrees
        // and distance 40, +40 gives 0 degrees and 40, measured against half the slider width.
        slideView.setOnScrollChangedListener { distance ->
            presenter.move(true, if (distance >= 0) 0 else 180, Math.abs(distance), slideView.width / 2)
        }
        val rg = findViewById<RadioGroup>(R.id.rgFollowMode)
        // Button tags hold the follow mode codes; modes 2 and 3 stay hidden unless the device
        // supports them.
        rg.findViewWithTag<View>("2").visibility = if (presenter.supportFullFollow()) View.VISIBLE else View.GONE
        rg.findViewWithTag<View>("3").visibility = if (presenter.supportCoursePitchFollow()) View.VISIBLE else View.GONE
        for (i in 0 until rg.childCount) {
            // Every radio child must carry a numeric string tag, because the tag is cast to String
            // and parsed as the mode.
            rg.getChildAt(i).setOnClickListener { presenter.setFollowMode((it.tag as String).toInt()) }
        }
        findViewById<View>(R.id.btnReset).setOnClickListener { presenter.resetPosition() }
        // Read once; both camera buttons use this result.
        val supportCamera = presenter.supportConnectCamera()
        findViewById<View>(R.id.btnSwitchMode).apply {
            visibility = if (supportCamera) View.VISIBLE else View.GONE
            setOnClickListener { presenter.switchCameraMode() }
        }
        findViewById<View>(R.id.btnCameraWifi).apply {
            visibility = if (supportCamera) View.VISIBLE else View.GONE
            setOnClickListener { ConfigureNetworkDialog(this@RemoteJoystickActivity).show() }
        }
        findViewById<View>(R.id.btnSettings).apply {
            visibility = if (presenter.supportAdvanceSetting()) View.VISIBLE else View.GONE
            setOnClickListener { GimbalUtils.navigationToAdvanceSettings(this@RemoteJoystickActivity, presenter.device!!) }
        }
    }

    override fun onStart() {
        super.onStart()
        // The camera type is fetched on start only for camera-capable devices and only until it
        // has been obtained, so returning to the page does not request it again.
        if (presenter.supportConnectCamera() && !presenter.isCameraTypeGet()) {
            presenter.getSupportCameraType()
        }
    }

    override fun showLoading() {
        loadDialog.show()
    }

    override fun hideLoading() {
        loadDialog.dismiss()
    }

    override fun showGetSupportCameraTypeFail() {
        ToastUtils.showShort(R.string.get_camera_type_fail)
    }

    override fun onGimbalDisconnected() {
        ToastUtils.showShort(R.string.gimbal_disconnected)
        finish()
    }

    override fun exit() {
        finish()
    }

    override fun onGimbalConnected() {
        // Each connection, including a reconnection, reads the parameters from the gimbal again.
        presenter.readNecessaryParams()
    }

    override fun onCameraConnectionSateChange(connected: Boolean) {
        findViewById<TextView>(R.id.tvCamera).setText(if (connected) R.string.camera_connected else R.string.camera_disconnected)
    }

    override fun onFollowModeChange(mode: Int) {
        // If no button has the mode's tag, the safe call leaves the current selection unchanged.
        findViewById<RadioGroup>(R.id.rgFollowMode).findViewWithTag<RadioButton>("$mode")?.isChecked = true
    }

    override fun onCameraModeChange(mode: Int) {
        findViewById<TextView>(R.id.tvCameraMode).text = getString(R.string.camera_mode, mode)
    }

    override fun onGimbalBatLevel(level: Int) {
        findViewById<TextView>(R.id.tvBattery).text = getString(R.string.battery, level)
    }
}
