/*
 * Builds the advanced-settings menu. Each entry appears only when the "property" extra enables it
 * and, for most entries, when the presenter confirms the device supports it. Each visible entry
 * starts its own settings activity, and the rotation entry picks the AK-series screen by product
 * series. The presenter watches connection state and closes the page through exit.
 * Restore-defaults needs a device and opens a confirmation dialog for it.
 */
package com.telnevia.gimbal.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.GimbalAdvanceSettingsContract
import com.telnevia.gimbal.model.entity.GimbalSettingFuncProperty
import com.telnevia.gimbal.presenter.advancesettings.GimbalAdvanceSettingsPresenter
import com.telnevia.gimbal.ui.activity.advancesettings.FollowModeActivity
import com.telnevia.gimbal.ui.activity.advancesettings.GimbalFollowActivity
import com.telnevia.gimbal.ui.activity.advancesettings.GimbalRockerActivity
import com.telnevia.gimbal.ui.activity.advancesettings.GimbalRotationActivity
import com.telnevia.gimbal.ui.activity.advancesettings.GimbalRotationAkActivity
import com.telnevia.gimbal.ui.activity.advancesettings.GimbalSceneActivity
import com.telnevia.gimbal.ui.activity.advancesettings.ModeKeyConfigActivity
import com.telnevia.gimbal.ui.activity.advancesettings.MotorStrengthActivity
import com.telnevia.gimbal.ui.activity.advancesettings.TriggerKeyConfigActivity
import com.telnevia.gimbal.ui.dialog.RestoreDeviceDefaultDialog

/**
 * 云台高级设置，按 property 与设备支持的功能显示入口
 */
class GimbalAdvanceSettingsActivity : TitleBarInitMvpActivity<GimbalAdvanceSettingsContract.View, GimbalAdvanceSettingsContract.Presenter>(),
    GimbalAdvanceSettingsContract.View {

    override fun createPresenter(): GimbalAdvanceSettingsContract.Presenter {
        return GimbalAdvanceSettingsPresenter(this, this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_gimbal_advance_settings
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply { setTitle(R.string.advance_settings) })
        // A missing extra falls back to a default GimbalSettingFuncProperty, whose own flags then
        // decide which entries show.
        val property = intent.getParcelableExtra("property") ?: GimbalSettingFuncProperty()
        // From here on the presenter watches connection state and can close the page through exit.
        presenter.listenConnectionState(this)
        entry(R.id.tvJoystick, property.showEnterJoystick && presenter.supportJoystickControll(), RemoteJoystickActivity::class.java)
        // Follow mode, and follow setting below, depend on the property flag alone, with no device
        // support check.
        entry(R.id.tvFollowMode, property.showFollowMode, FollowModeActivity::class.java)
        entry(R.id.tvMotorStrength, property.showMotorStrength && presenter.supportMotorStrength(), MotorStrengthActivity::class.java)
        entry(R.id.tvShootingScene, property.showShootingScene && presenter.supportShootingScene(), GimbalSceneActivity::class.java)
        entry(R.id.tvFollowSetting, property.showFollowSetting, GimbalFollowActivity::class.java)
        entry(R.id.tvJoystickSetting, property.showJoystickSetting && presenter.supportJoystickSetting(), GimbalRockerActivity::class.java)
        // Series must equal "AK" exactly; a null device or product falls through to the general
        // rotation screen.
        entry(R.id.tvRotation, property.showAutoRotation && presenter.supportAutoRotate(),
            if (presenter.device?.product?.series == "AK") GimbalRotationAkActivity::class.java else GimbalRotationActivity::class.java)
        entry(R.id.tvTriggerKey, property.showTriggerSetting && presenter.supportTriggerKeyConfig(), TriggerKeyConfigActivity::class.java)
        entry(R.id.tvModeKey, property.showModeKeySetting && presenter.supportModeKeyConfig(), ModeKeyConfigActivity::class.java)
        findViewById<View>(R.id.tvRestoreDefault).apply {
            // Shown only when the property allows it and presenter.device was non-null at
            // creation; the click handler reads device again with !!.
            visibility = if (property.showRestoreDefaultSettings && presenter.device != null) View.VISIBLE else View.GONE
            setOnClickListener { RestoreDeviceDefaultDialog(presenter.device!!, this@GimbalAdvanceSettingsActivity).show() }
        }
    }

    /**
     * Sets visibility and the launch listener together; hidden entries still get a listener but
     * cannot be tapped.
     */
    private fun entry(id: Int, visible: Boolean, cls: Class<*>) {
        findViewById<View>(id).apply {
            visibility = if (visible) View.VISIBLE else View.GONE
            setOnClickListener { startActivity(Intent(this@GimbalAdvanceSettingsActivity, cls)) }
        }
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun exit() {
        finish()
    }
}
