/*
 * Shows a top-anchored settings dialog for a gimbal and sends the user's choices to a presenter.
 * presenter.supportShootingScene() decides which of two layouts appears. One is a scene radio
 * group with modes 0 to 3, plus speed and dead-area bars for mode 3. The other is a set of
 * separate heading and pitch follow bars. Pitch and heading reverse toggles appear in both
 * layouts. The presenter feeds values in through the updateParams overloads and then calls
 * onGetSuccess, which snapshots them. Later edits call invalidateSaveView, and Save goes back
 * through presenter.set. An orientation listener, running from onShow to onDismiss, rotates and
 * resizes the root view.
 */
package com.telnevia.gimbal.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import com.telnevia.basic.model.OrientationListener
import com.telnevia.basic.mvp.BaseMvpDialog
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.ble.data.FollowSetting
import com.telnevia.ble.extensions.data.ShootingScene
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.GimbalSettingsContract
import com.telnevia.gimbal.presenter.GimbalSettingsPresenter
import com.telnevia.gimbal.util.GimbalUtils
import com.snail.commons.utils.Logger
import com.snail.commons.utils.ToastUtils
import com.snail.commons.utils.UiUtils
import com.snail.widget.textview.RoundButton

/**
 * Serves as the MVP view for GimbalSettingsContract and as the single click and radio-check
 * listener for its own widgets. The listeners are attached in assignViews, so widget events have
 * no effect before onCreate runs.
 */
class GimbaSettingsDialog(activity: Activity) :
    BaseMvpDialog<GimbalSettingsContract.View, GimbalSettingsContract.Presenter>(
        activity, R.layout.dialog_gimbal_settings_new
    ), GimbalSettingsContract.View, View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {

    // 是否支持自定义模式
    private var isSupportCustomMode = false

    private val ivGimbalBack: ImageView = view.findViewById(R.id.iv_gimbal_back)

    private val tvSave: TextView = view.findViewById(R.id.tvSave)

    private val rgGimbalMode: RadioGroup = view.findViewById(R.id.rg_gimbal_mode)

    private val rbSettingsNormal: RadioButton = view.findViewById(R.id.rb_settings_normal)

    private val rbSettingsSmooth: RadioButton = view.findViewById(R.id.rb_settings_smooth)

    private val rbSettingsSport: RadioButton = view.findViewById(R.id.rb_settings_sport)

    private val rbSettingsCustom: RadioButton = view.findViewById(R.id.rb_settings_custom)

    private val btPitchReverse: Button = view.findViewById(R.id.bt_pitch_reverse)

    private val btCourseReverse: Button = view.findViewById(R.id.bt_heading_reverse)

    private val btAdvanceSettings: RoundButton = view.findViewById(R.id.bt_advance_settings)

    private val llSceneCustom: LinearLayout = view.findViewById(R.id.ll_scene_custom)

    private val sbSceneSpeed: SeekBar = view.findViewById(R.id.sb_scene_speed)

    private val sbSceneDead: SeekBar = view.findViewById(R.id.sb_scene_dead)

    /**
     * Looks up the same view id as rgGimbalMode. isSurpportScene changes visibility through this
     * reference, while the check listener is attached through the other one.
     */
    private val gimbalMode: RadioGroup = view.findViewById(R.id.rg_gimbal_mode)

    private val followSetting: LinearLayout = view.findViewById(R.id.ll_follow_setting)

    private val tvGimbalSettingTip: TextView = view.findViewById(R.id.tvGimbalSettingTip)

    private val sbPitchSpeed: SeekBar = view.findViewById(R.id.sb_pitch_speed)

    private val sbPitchDead: SeekBar = view.findViewById(R.id.sb_pitch_dead)

    private val sbheadingSpeed: SeekBar = view.findViewById(R.id.sb_heading_speed)

    private val sbheadingDead: SeekBar = view.findViewById(R.id.sb_heading_dead)

    /**
     * Created in initView, so showLoading and hideLoading do nothing if they are called before
     * onCreate.
     */
    private var loadDialog: LoadDialog? = null

    // 横竖屏监听
    private var orientationListener: OrientationListener? = null

    // 0表示竖屏，90、270表示横屏
    private var currentRotation: Int = 0

    /**
     * Holds 1 when the heading reverse button is selected and 0 otherwise. onClick and
     * updateJoystickParam keep it in step with the button, and both save paths send it unchanged.
     */
    private var courseReverse: Int = 0

    /**
     * Same 0/1 rule as courseReverse, applied to the pitch reverse button.
     */
    private var pitchReverse: Int = 0

    /**
     * Scene mode, where 0 is normal, 1 smooth, 2 sport and 3 custom, matching checkItem. It stays
     * -1 until onCheckedChanged assigns it, and saveScene sends whatever value it holds.
     */
    private var mode: Int = -1

    /**
     * Baseline captured by onGetSuccess. While it is null, invalidateSaveView keeps Save hidden.
     */
    private var origData: Data? = null

    override fun createPresenter(): GimbalSettingsContract.Presenter {
        return GimbalSettingsPresenter(this)
    }

    init {
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false)
    }

    /**
     * A confirmed save closes the dialog. A failed save only shows a toast and leaves the edits on
     * screen.
     */
    override fun showSetSuccessPrompt() {
        ToastUtils.showShort(R.string.save_success)
        dismiss()
    }

    override fun updateParams(params: ShootingScene) {
        updateSceneParam(params)
    }

    /**
     * Reverse flags arrive as ints, and any value other than 1 leaves the matching button
     * unselected.
     */
    override fun updateParams(courseReverse: Int, pitchReverse: Int) {
        this.updateJoystickParam(courseReverse, pitchReverse)
    }

    override fun updateParams(followSetting: FollowSetting) {
        this.updateFollowSettingParam(followSetting)
    }

    /**
     * Copies whatever the widgets and fields hold at this moment, so it must run after the
     * updateParams calls. For example, if the dead-area bar was set to 20, followDead becomes 20
     * and Save stays hidden until the bar moves away from 20. Scene and follow values are both
     * captured, whichever layout is visible.
     */
    override fun onGetSuccess() {
        origData = Data()
        origData!!.mode = mode
        origData!!.followDead = sbSceneDead.progress
        origData!!.followSpeed = sbSceneSpeed.progress
        origData!!.pitchReverse = pitchReverse
        origData!!.courseReverse = courseReverse
        origData!!.followHeadingDead = sbheadingDead.progress
        origData!!.followHeadingSpeed = sbheadingSpeed.progress
        origData!!.followPitchDead = sbPitchDead.progress
        origData!!.followPitchSpeed = sbPitchSpeed.progress
    }

    private fun invalidateSaveView() {
        if (origData == null) {
            tvSave.visibility = View.GONE
            return
        }
        // Each side of a comparison is true when the stored flag is 0, so equality with the button
        // state means the flag changed. Stored courseReverse 0 with the button now selected gives
        // true == true, so Save shows. Stored 1 with the button selected gives false == true,
        // which is no change.
        var save =
            (origData!!.courseReverse == 0) == btCourseReverse.isSelected || (origData!!.pitchReverse == 0) == btPitchReverse.isSelected
        // Later checks run only until the first difference is found. Bars hidden in the current
        // layout are still compared.
        if (!save) {
            save = origData!!.mode != mode
        }
        if (!save) {
            save = origData!!.followDead != sbSceneDead.progress
        }
        if (!save) {
            save = origData!!.followSpeed != sbSceneSpeed.progress
        }
        if (!save) {
            save = origData!!.followHeadingDead != sbheadingDead.progress
        }
        if (!save) {
            save = origData!!.followHeadingSpeed != sbheadingSpeed.progress
        }
        if (!save) {
            save = origData!!.followPitchDead != sbPitchDead.progress
        }
        if (!save) {
            save = origData!!.followPitchSpeed != sbPitchSpeed.progress
        }
        tvSave.visibility = if (save) View.VISIBLE else View.GONE
    }

    override fun showGetFailedPrompt() {
        ToastUtils.showShort(R.string.read_fail)
    }

    override fun showSetFailedPrompt() {
        ToastUtils.showShort(R.string.save_fail)
    }

    override fun showLoading() {
        if (loadDialog != null) {
            loadDialog!!.show()
        }
    }

    override fun hideLoading() {
        if (loadDialog != null) {
            loadDialog!!.dismiss()
        }
    }

    /**
     * Stops the listener started in onShow. The listener object is kept and started again on the
     * next show.
     */
    override fun onDismiss() {
        super.onDismiss()
        if (orientationListener != null) {
            orientationListener!!.stop()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initView()
    }

    /**
     * Sizes the dialog to the full screen width and content height, pinned to the top with a 0.3
     * dim. updateViews later changes these for each rotation.
     */
    private fun initView() {
        assignViews()
        this.isSurpportScene()
        loadDialog = LoadDialog(activity)
        val width: Int = UiUtils.getDisplayScreenWidth()
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        setSize(width, height)
        setGravity(Gravity.TOP)
        setDimAmount(0.3f)
    }

    /**
     * Picks the layout once, at creation. onClick repeats the same presenter check to choose the
     * matching save path.
     */
    private fun isSurpportScene() {
        if (presenter.supportShootingScene()) {
            gimbalMode.visibility = View.VISIBLE
            followSetting.visibility = View.GONE
            tvGimbalSettingTip.text = context.getString(R.string.shooting_scene)
        } else {
            gimbalMode.visibility = View.GONE
            followSetting.visibility = View.VISIBLE
            tvGimbalSettingTip.text = context.getString(R.string.follow_setting)
        }
    }

    /**
     * A null view throws because of v!!, and ids not listed here are ignored.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.bt_advance_settings -> {
                // Advanced settings open only when the presenter has a device, and the dialog
                // closes only in that case.
                if (presenter.device != null) {
                    GimbalUtils.navigationToAdvanceSettings(activity, presenter.device!!)
                    dismiss()
                }
            }
            R.id.iv_gimbal_back -> {
                dismiss()
            }
            R.id.tvSave -> {
                if (presenter.supportShootingScene()) {
                    saveScene()
                } else {
                    saveFollowSetting()
                }
            }
            // The 0/1 flag is derived from the button's new selected state, so this path keeps the
            // field and the button in agreement.
            R.id.bt_heading_reverse -> {
                btCourseReverse.isSelected = !btCourseReverse.isSelected
                courseReverse = if (btCourseReverse.isSelected) {
                    1
                } else {
                    0
                }
                invalidateSaveView()
                Logger.d("SceneSettings", "courseReverse:$courseReverse")
            }
            R.id.bt_pitch_reverse -> {
                btPitchReverse.isSelected = !btPitchReverse.isSelected
                pitchReverse = if (btPitchReverse.isSelected) {
                    1
                } else {
                    0
                }
                invalidateSaveView()
                Logger.d("SceneSettings", "pitchReverse:$pitchReverse")
            }
        }
    }

    /**
     * The custom radio is visible only when the device reports support for custom mode.
     */
    private fun supportCustom(isSupport: Boolean) {
        if (isSupport) {
            rbSettingsCustom.visibility = View.VISIBLE
        } else {
            rbSettingsCustom.visibility = View.GONE
        }
    }


    /**
     * A mode of -1 from the device checks the Normal button. Any other mode is checked after the
     * custom radio's visibility has been set. Setting the bars below fires their listeners, but
     * Save stays hidden while origData is null.
     */
    private fun updateSceneParam(params: ShootingScene) {
        Logger.d("SceneSettings", "params:" + params.mode)
        if (params.mode == -1) {
            checkItem(0)
        }
        isSupportCustomMode = params.isSupportCustomMode
        supportCustom(isSupportCustomMode)
        if (params.mode != -1) checkItem(params.mode)
        sbSceneDead.progress = params.deadArea
        sbSceneSpeed.progress = params.speed
    }

    private fun updateJoystickParam(courseRe: Int, pitchRe: Int) {
        btPitchReverse.isSelected = pitchRe == 1
        btCourseReverse.isSelected = courseRe == 1
        pitchReverse = pitchRe
        courseReverse = courseRe
    }

    /**
     * SeekBar clamps progress to its range, so a dead value above 4500 shows as 4500, and
     * onGetSuccess then snapshots the clamped value.
     */
    private fun updateFollowSettingParam(params: FollowSetting) {
        sbheadingDead.progress = params.courseDead
        sbheadingSpeed.progress = params.courseSpeed
        sbPitchDead.progress = params.pitchDead
        sbPitchSpeed.progress = params.pitchSpeed
    }

    /**
     * Maps the checked radio id to a mode number, and an unrelated id keeps the current mode.
     * checkItem then redraws the buttons and the custom panel for that mode.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        mode = if (checkedId == R.id.rb_settings_normal) {
            0
        } else if (checkedId == R.id.rb_settings_smooth) {
            1
        } else if (checkedId == R.id.rb_settings_sport) {
            2
        } else if (checkedId == R.id.rb_settings_custom) {
            3
        } else {
            mode
        }
        checkItem(mode)
        invalidateSaveView()
    }

    /**
     * Clears all four radios and hides the custom panel before checking the one for item. Values
     * outside 0 to 3 leave everything cleared and hidden.
     */
    private fun checkItem(item: Int) {
        rbSettingsNormal.isChecked = false
        rbSettingsSmooth.isChecked = false
        rbSettingsSport.isChecked = false
        rbSettingsCustom.isChecked = false
        llSceneCustom.visibility = View.GONE
        Logger.d("SceneSettings", "item:$item")
        when (item) {
            0 -> {
                rbSettingsNormal.isChecked = true
            }
            1 -> {
                rbSettingsSmooth.isChecked = true
            }
            2 -> {
                rbSettingsSport.isChecked = true
            }
            3 -> {
                rbSettingsCustom.isChecked = true
                llSceneCustom.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    /**
     * ShootingScene carries the mode. Dead area and speed are copied from the bars only when
     * custom mode is supported. Otherwise, whatever the ShootingScene constructor sets is sent.
     */
    private fun saveScene() {
        val scene = ShootingScene(mode)
        if (isSupportCustomMode) {
            scene.deadArea = sbSceneDead.progress
            scene.speed = sbSceneSpeed.progress
        }
        Logger.d(
            "SceneSettings",
            "saveScene--courseReverse:$courseReverse,pitchReverse:$pitchReverse"
        )
        presenter.set(scene, courseReverse, pitchReverse)
    }

    /**
     * Builds FollowSetting in the order heading dead, heading speed, pitch dead, pitch speed.
     * These are the same fields that updateFollowSettingParam reads back.
     */
    private fun saveFollowSetting() {
        val setting = FollowSetting(
            sbheadingDead.progress,
            sbheadingSpeed.progress,
            sbPitchDead.progress,
            sbPitchSpeed.progress
        )
        presenter.set(setting, courseReverse, pitchReverse)
    }

    /**
     * Creates the orientation listener once and starts it on every show. Each reported angle that
     * differs from currentRotation rotates the root view by that many degrees and resizes it
     * through updateViews.
     */
    override fun onShow() {
        super.onShow()

        if (orientationListener == null) {
            orientationListener = object : OrientationListener(activity) {
                override fun onOrientationChanged(orientation: Int) {
                    Logger.d("SceneSettings", "orientation:$orientation")
                    if (orientation != currentRotation) {
                        currentRotation = orientation
                        view.rotation = orientation.toFloat()
                        updateViews()
                    }
                }
            }
            // Low sensitivity is set once, when the listener is created, and carries over to later
            // shows.
            orientationListener!!.setHighSensitivity(false)
        }

        orientationListener!!.start()

        // Read after start so the stored rotation matches the listener's current reading. The view
        // is not rotated here, only on later callbacks that report a different angle.
        currentRotation = orientationListener!!.currentOrientation
    }

    private fun assignViews() {
        tvSave.setOnClickListener(this)
        btAdvanceSettings.setOnClickListener(this)
        ivGimbalBack.setOnClickListener(this)
        btPitchReverse.setOnClickListener(this)
        btCourseReverse.setOnClickListener(this)
        rgGimbalMode.setOnCheckedChangeListener(this)
        // Follow dead-zone bars range from 0 to 4500, and follow speed bars from 0 to 100. The
        // scene bars keep the maximum defined in the layout.
        sbPitchDead.max = 4500
        sbPitchSpeed.max = 100
        sbheadingDead.max = 4500
        sbheadingSpeed.max = 100
        // Every bar passes each progress change to invalidateSaveView, including programmatic
        // changes from updateParams. Touch start and stop are not used.
        sbSceneDead.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                invalidateSaveView()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        sbSceneSpeed.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                invalidateSaveView()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        sbPitchSpeed.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                invalidateSaveView()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        sbPitchDead.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                invalidateSaveView()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        sbheadingSpeed.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                invalidateSaveView()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        sbheadingDead.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                invalidateSaveView()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
    }


    /**
     * The layout params are edited in place and reassigned at the end so the new size takes
     * effect.
     */
    private fun updateViews() {
        val layoutParams = view.layoutParams
        // 0 and 180 keep the full width with content height. 90 and 270 use a square that is
        // screen width on both sides. Any other angle leaves the size unchanged.
        when (currentRotation) {
            0 -> {
                setGravity(Gravity.TOP)
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.width = UiUtils.getDisplayScreenWidth()
            }
            90 -> {
                setGravity(Gravity.TOP)
                layoutParams.height = UiUtils.getDisplayScreenWidth()
                layoutParams.width = UiUtils.getDisplayScreenWidth()
            }
            180 -> {
                // Angles of 180 and 270 anchor the dialog to bottom-start instead of top.
                setGravity(Gravity.BOTTOM or Gravity.START)
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.width = UiUtils.getDisplayScreenWidth()
            }
            270 -> {
                setGravity(Gravity.BOTTOM or Gravity.START)
                layoutParams.height = UiUtils.getDisplayScreenWidth()
                layoutParams.width = UiUtils.getDisplayScreenWidth()
            }
            else -> {}
        }
        view.layoutParams = layoutParams
    }

    /**
     * Snapshot of every value that invalidateSaveView compares. Its defaults match the dialog's
     * own fields before any data arrives.
     */
    private class Data {
        var mode = -1

        var followSpeed = 0

        var followDead = 0

        var pitchReverse = 0

        var courseReverse = 0

        var followHeadingSpeed = 0

        var followHeadingDead = 0

        var followPitchSpeed = 0

        var followPitchDead = 0
    }

    companion object {
        private const val TAG = "SceneSettings"
    }
}
