/*
 * Lets the user pick a shooting scene from a radio group whose buttons carry their mode number as
 * a String tag. The custom mode also exposes speed and dead-area seekbars. Save builds a
 * ShootingScene from the checked tag and hands it to the presenter. The presenter fills the page
 * through updateParams, which also decides whether the custom option appears.
 */
package com.telnevia.gimbal.ui.activity.advancesettings

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.ble.extensions.data.ShootingScene
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.advancesettings.GimbalSceneContract
import com.telnevia.gimbal.presenter.advancesettings.GimbalScenePresenter

/**
 * 拍摄场景：默认、丝滑、运动、自定义（速度与死区）
 */
class GimbalSceneActivity : GimbalParamsActivity<GimbalSceneContract.View, GimbalSceneContract.Presenter>(), GimbalSceneContract.View {

    override fun createPresenter(): GimbalSceneContract.Presenter {
        return GimbalScenePresenter(this, this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_gimbal_scene
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply { setTitle(R.string.shooting_scene) })
        findViewById<RadioGroup>(R.id.rgScene).setOnCheckedChangeListener { group, checkedId ->
            val custom = group.findViewById<View>(checkedId)?.tag == "${ShootingScene.MODE_CUSTOM}"
            findViewById<View>(R.id.layoutCustom).visibility = if (custom) View.VISIBLE else View.GONE
        }
        findViewById<View>(R.id.btnSave).setOnClickListener {
            val rg = findViewById<RadioGroup>(R.id.rgScene)
            // Nothing is sent when no button is checked.
            val checked = rg.findViewById<View>(rg.checkedRadioButtonId) ?: return@setOnClickListener
            // The tag must be a decimal string or toInt throws. Speed and dead area are copied
            // from the seekbars only for the custom mode; other modes keep whatever the
            // ShootingScene constructor gives them.
            presenter.set(ShootingScene((checked.tag as String).toInt()).apply {
                if (mode == ShootingScene.MODE_CUSTOM) {
                    speed = findViewById<SeekBar>(R.id.sbSpeed).progress
                    deadArea = findViewById<SeekBar>(R.id.sbDeadArea).progress
                }
            })
        }
    }

    override fun updateParams(params: ShootingScene) {
        val rg = findViewById<RadioGroup>(R.id.rgScene)
        // The custom option is hidden when the device reports no support for it.
        rg.findViewWithTag<View>("${ShootingScene.MODE_CUSTOM}").visibility = if (params.isSupportCustomMode) View.VISIBLE else View.GONE
        // Negative values are skipped, so a reported -1 leaves the seekbar where it was.
        if (params.speed >= 0) findViewById<SeekBar>(R.id.sbSpeed).progress = params.speed
        if (params.deadArea >= 0) findViewById<SeekBar>(R.id.sbDeadArea).progress = params.deadArea
        // Checking the matching button fires the group listener above, which also updates the
        // custom panel. An unknown mode checks nothing.
        rg.findViewWithTag<RadioButton>("${params.mode}")?.isChecked = true
    }
}
