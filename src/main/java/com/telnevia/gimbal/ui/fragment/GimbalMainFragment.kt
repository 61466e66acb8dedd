/*
 * Hosts the scan page and the connected page inside a PullSwitchView: unfolded shows the scan page
 * and folded shows the connected page. Every scroll offset is forwarded to both child fragments,
 * and ScanFragment uses a full unfold to start scanning. The presenter drives page switching, the
 * status text, the firmware badge, and navigation to the camera, joystick or remote-control
 * screens. The enter, settings and upgrade buttons are wired here.
 */
package com.telnevia.gimbal.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.telnevia.basic.mvp.BaseMvpFragment
import com.telnevia.ble.entity.FYProduct
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.GimbalMainContract
import com.telnevia.gimbal.presenter.GimbalMainPresenter
import com.telnevia.gimbal.ui.activity.FirmwareUpdateEntranceActivity
import com.telnevia.gimbal.ui.activity.RemoteControlActivity
import com.telnevia.gimbal.ui.activity.RemoteJoystickActivity
import com.telnevia.gimbal.ui.dialog.GimbaSettingsDialog
import com.telnevia.gimbal.widget.PullSwitchView
import com.telnevia.router.camera.ICameraModule

/**
 * 云台主页面：上拉为已连接页面，下拉为扫描页面
 */
class GimbalMainFragment : BaseMvpFragment<GimbalMainContract.View, GimbalMainContract.Presenter>(),
    GimbalMainContract.View {
    /**
     * Both child fragments are created with this fragment and placed into their containers in
     * onViewCreated.
     */
    private val scanFragment = ScanFragment()
    private val connectedFragment = ConnectedFragment()

    override fun createPresenter(): GimbalMainContract.Presenter {
        return GimbalMainPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_gimbal_main
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // commitNow runs the transaction synchronously, so both children are attached before the
        // scroll listener below can call them.
        childFragmentManager.beginTransaction()
            .replace(R.id.layoutConnectedPage, connectedFragment)
            .replace(R.id.layoutScanPage, scanFragment)
            .commitNow()
        pullSwitchView().onScrollListener = object : PullSwitchView.OnScrollListener {
            override fun onScroll(offsetPersent: Float, offsetDistance: Int) {
                // Both pages receive every offset. ScanFragment treats a percent of 1 or more as
                // its page fully shown.
                scanFragment.onScroll(offsetPersent, offsetDistance)
                connectedFragment.onScroll(offsetPersent, offsetDistance)
            }
        }
        view.findViewById<View>(R.id.btnEnter).setOnClickListener { presenter.navigation() }
        view.findViewById<View>(R.id.btnSettings).setOnClickListener { GimbaSettingsDialog(requireActivity()).show() }
        view.findViewById<View>(R.id.ivUpgrade).setOnClickListener {
            startActivity(Intent(requireContext(), FirmwareUpdateEntranceActivity::class.java))
        }
    }

    /**
     * requireView throws when there is no view, which is why isScanPageVisible checks view first.
     */
    private fun pullSwitchView() = requireView().findViewById<PullSwitchView>(R.id.pullSwitchView)

    private fun setState(resId: Int) {
        requireView().findViewById<TextView>(R.id.tvState).setText(resId)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun isPageVisible(): Boolean {
        // Counts as visible only while resumed and not hidden by a fragment transaction.
        return isResumed && !isHidden
    }

    override fun isScanPageVisible(): Boolean {
        // Returns false when no view exists, rather than throwing.
        return view != null && pullSwitchView().isUnfolded()
    }

    override fun updateStateToNoDeviceFound() {
        setState(R.string.no_device_found)
    }

    override fun updateStateToSelectDevice() {
        setState(R.string.discover_device)
    }

    override fun updateStateToScanning() {
        setState(R.string.scanning)
    }

    override fun updateStateToConnected() {
        setState(R.string.connect_successfully)
    }

    override fun showScanPage(smoothScroll: Boolean) {
        // 已连接时才可以上滑回到已连接页面
        pullSwitchView().setTouchFoldEnabled(presenter.isConnected)
        // Unfolding reveals the scan page; smoothScroll chooses an animated or an immediate move.
        pullSwitchView().unfold(smoothScroll)
    }

    override fun showConnectedPage(smoothScroll: Boolean, model: FYProduct.Model) {
        // Folding back by touch is always allowed on the connected page.
        pullSwitchView().setTouchFoldEnabled(true)
        pullSwitchView().fold(smoothScroll)
        // The model's display name replaces any state string in the same TextView, such as the one
        // set by updateStateToConnected.
        requireView().findViewById<TextView>(R.id.tvState).text = model.displayName
    }

    override fun relayoutViews() {
        pullSwitchView().requestLayout()
    }

    override fun onFirmwareCheckResult(hasNew: Boolean) {
        // The selected state of the upgrade icon marks that newer firmware exists.
        requireView().findViewById<ImageView>(R.id.ivUpgrade).isSelected = hasNew
    }

    override fun navigationToCameraPage() {
        // When the routed object is missing or is not an ICameraModule, the as? yields null and
        // the method returns without navigating.
        val cameraModule = ARouter.getInstance().build("/camera/module").navigation() as? ICameraModule ?: return
        // The activity is started by the class name the camera module supplies, so this code
        // refers to no camera activity class directly.
        startActivity(Intent().setClassName(requireContext(), cameraModule.cameraActivityClassName))
    }

    override fun navigationToJoystickPage() {
        startActivity(Intent(requireContext(), RemoteJoystickActivity::class.java))
    }

    override fun navigationToRemoteControlPage() {
        startActivity(Intent(requireContext(), RemoteControlActivity::class.java))
    }
}
