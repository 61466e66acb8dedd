/*
 * Defines the MVP contract for the device scanning screen. The Presenter starts and stops scanning
 * and connects to a chosen BleDevice. The View switches between the scanning page and the list
 * page, refreshes the list of found devices and shows the connecting, failed or connected states.
 * Presenter extends IPresenter<View>, so each side is typed against the other.
 */
package com.telnevia.gimbal.contract

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.FYProduct
import com.telnevia.gimbal.presenter.IScanPresenter
import com.telnevia.gimbal.widget.PullSwitchView

/**
 * 搜索设备契约类
 *
 */
interface ScanContract {
    /**
     * The view also implements PullSwitchView.OnScrollListener, so scroll events from that widget
     * reach this same object. isViewVisible lets the presenter ask whether the page is showing
     * before it updates it.
     */
    interface View : IView, PullSwitchView.OnScrollListener {
        /**
         * 显示扫描设备状态页面
         */
        fun showScanningPage()

        /**
         * 显示设备列表页面
         */
        fun showDeviceListPage()

        /**
         * 刷新已扫描设备列表
         *
         * @param devices 扫描到的设备列表
         */
        fun refreshDiscoveredDevicesAdapter(devices: MutableList<BleDevice>)

        /**
         * 请求打开蓝牙
         */
        fun requestEnableBluetooth()

        /**
         * 页面是否可见
         */
        fun isViewVisible(): Boolean

        /**
         * 没有找到设备
         */
        fun showNoDeviceFound()

        /**
         * 显示连接设备中
         *
         * @param model 产品型号
         */
        fun showConnecting(model: FYProduct.Model)

        /** 显示连接失败 */
        fun showConnectFailed()

        /** 显示已连接 */
        fun showConnected()

        /**
         * 消除连接中
         */
        fun dismissConnecting()

        /** 定位服务已关闭 */
        fun onLocationServiceClosed()

        /** 缺少定位权限 */
        fun onLeakLocationPermissions()
    }

    /**
     * connect takes the same BleDevice type that refreshDiscoveredDevicesAdapter hands to the
     * view, so entries from that list can be passed straight back. notifyConnectionCompleted is a
     * separate call from connect.
     */
    interface Presenter : IPresenter<View>, IScanPresenter {
        /**
         * 扫描中
         */
        fun isScanning(): Boolean

        /**
         * 开始扫描
         */
        fun startScan()

        /**
         * 停止扫描
         */
        fun stopScan()

        /**
         * 连接设备
         *
         * @param device 设备对象
         */
        fun connect(device: BleDevice)

        /**
         * 通知已完成连接
         *
         */
        fun notifyConnectionCompleted()
    }
}
