/*
 * Shows a bottom dialog with a two-page pager holding the record-point list and then the duration
 * settings, and only the next-step button moves between the pages. A tap on the placeholder row is
 * relayed out through addCallback, and the owner hands frames back through addPoint. While shown,
 * the dialog rotates its view to follow the device orientation and listens on the camera module's
 * event bus for a shutter notification, which starts recording from page 1 the same way the button
 * does.
 */
package com.telnevia.android.camera.dialog.timelapse

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.telnevia.android.camera.InternalCameraModule
import com.telnevia.android.camera.R
import com.telnevia.basic.model.OrientationListener
import com.telnevia.basic.util.getMMKV
import com.telnevia.router.gimbal.IDelayPhotographyPathService
import com.snail.commons.utils.UiUtils
import com.snail.widget.dialog.BaseDialog
import com.snail.widget.viewpager.BasePagerAdapter
import com.snail.widget.viewpager.TouchControlableViewPager

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TrackDelayModeDialog(activity: FragmentActivity, private val delayPathService: IDelayPhotographyPathService?) :
    BaseDialog(
        activity, R.layout.dialog_time_lapse_mode
    ) {
    private val vp = getView().findViewById<TouchControlableViewPager>(R.id.vpager)
    private val recordPointPager = RecordPointPager(activity,delayPathService)
    private val durationSettingPager = DurationSettingPager(activity,delayPathService)
    private val imgCloseDialog = getView().findViewById<ImageView>(R.id.imgCloseDialog)
    private val btNextStep = getView().findViewById<Button>(R.id.btNextStep)
    private val tvDelayTitle = getView().findViewById<TextView>(R.id.tvDelayTitle)
    private var orientationListener: OrientationListener? = null
    var addCallback : () -> Unit = {}
    var startVideoCallback : () -> Unit = {}
    var closeCallback : () -> Unit = {}
    /**
     * Set to true when the close or start path has already reported, so onDismiss calls
     * closeCallback only when it is still false.
     */
    private var isTimeDelay = false
    init {
        gravity = Gravity.BOTTOM
        // Makes the dialog a square whose side is the screen width.
        setSize(UiUtils.getDisplayScreenWidth(), UiUtils.getDisplayScreenWidth())
        setAnimation(R.anim.dialog_in_from_bottom)
        isCancelable = false
        val adapter = BasePagerAdapter(arrayListOf(recordPointPager,durationSettingPager))
        recordPointPager.addBitmapCallback = { addCallback.invoke() }
        // With swiping off, the page changes only through btNextStep or selectedCurrentItem.
        vp.setTouchEnabled(false)
        vp.adapter = adapter
        imgCloseDialog.setOnClickListener {
            isTimeDelay = true
            closeCallback.invoke()
            this.dismiss()
            getMMKV().encode("mmkv_CAMERA_Close_Time_lapse_mode", isShowing)
        }
        btNextStep.setOnClickListener {
            // Page 0 advances to page 1 and relabels the button and title. Page 1 starts recording
            // and dismisses the dialog.
            if (vp.currentItem == 0) {
                vp.currentItem = 1
                btNextStep.text = context.getString(R.string.start)
                tvDelayTitle.text = context.getString(R.string.mode_type_delay)
            } else if (vp.currentItem == 1) {
                isTimeDelay = true
                startVideoCallback.invoke()
                this.dismiss()
            }
        }
    }

    override fun onShow() {
        // onDismiss clears the listener, so each show builds a fresh one.
        if (orientationListener == null) {
            orientationListener = object :
                OrientationListener(activity as Context) {
                override fun onOrientationChanged(orientation: Int) {
                    view.rotation = orientation.toFloat()
                }

            }
        }
        // Paired with the unregister call in onDismiss, so the subscription lasts only while the
        // dialog is shown.
        InternalCameraModule.instance.eventBus.register(this)
        orientationListener!!.start()
        durationSettingPager.updateViews()
        // Reapplies the page 1 labels, since selectedCurrentItem can switch pages without changing
        // them.
        if (vp.currentItem == 1) {
            btNextStep.text = context.getString(R.string.start)
            tvDelayTitle.text = context.getString(R.string.mode_type_delay)
        }
    }

    override fun onDismiss() {
        InternalCameraModule.instance.eventBus.unregister(this)
        orientationListener?.stop()
        orientationListener = null
        if (!isTimeDelay) {
            closeCallback.invoke()
        }
    }

    fun addPoint(bitmap: Bitmap) {
        recordPointPager.addBitmapPoint(bitmap)
    }

    /**
     * MAIN delivery lets the handler touch views and dismiss the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: String) {
        // Any other action string is ignored, and the shutter has no effect while page 0 is
        // showing.
        if (action == "com.feiyu.camera_shutter_notify") {
            if (vp.currentItem == 1) {
                isTimeDelay = true
                startVideoCallback.invoke()
                this.dismiss()
            }
        }
    }

    fun selectedCurrentItem(item:Int){
        vp.currentItem = item
    }
}
