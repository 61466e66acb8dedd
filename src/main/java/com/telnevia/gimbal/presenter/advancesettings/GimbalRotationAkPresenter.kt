/*
 * Manages the automatic rotation settings screen: it loads saved values when the view attaches,
 * validates and saves edited ones, and mirrors live delay photography progress pushed by the
 * device. Loading and saving go through the model, with callbacks that clear the loading indicator
 * before showing data or a prompt. Between onAttachView and onDetachView, an observer on the Ble
 * instance handles response events. The rotationing and lastPhotoNum fields carry state between
 * events, so the state layout is shown once when progress starts and hidden once when it stops.
 */
package com.telnevia.gimbal.presenter.advancesettings

import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.util.Utils
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.data.DelayPhotographyVariable
import com.telnevia.ble.data.GimbalState
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.OnSetCallback
import com.telnevia.gimbal.contract.advancesettings.GimbalRotationAkContract
import com.telnevia.gimbal.model.entity.AutoRotation
import com.snail.commons.utils.Logger
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import com.snail.easyble.core.Ble

/**
 * 用于处理 [GimbalRotationAkContract] 中业务逻辑的 Presenter 类
 * 负责设备信息的获取以及UI更新发送逻辑
 *
 * @see GimbalRotationAkContract
 * @see BasePresenter
 *
 */
class GimbalRotationAkPresenter(view: GimbalRotationAkContract.View, model: GimbalRotationAkContract.Model) : BasePresenter<GimbalRotationAkContract.View, GimbalRotationAkContract.Model>(view, model), GimbalRotationAkContract.Presenter {

    /**
     * True from the first progress event until a stop state arrives; it guards the show and hide
     * calls so each happens once per run.
     */
    private var rotationing:Boolean = false
    /**
     * Because -1 is below any real photo count, the first progress event with a positive total and
     * a non-negative photosTaken counts as a change.
     */
    private var lastPhotoNum:Int = -1

    private val enventObserver = object :SimpleBleEventObserver(){
        @InvokeThread(RunOn.MAIN)
        override fun onResponseEvent(event: ResponseEvent) {
            val reqRespId = event.reqRespId
            when (reqRespId) {
                45 -> getView()?.showInvalidSettingPrompt()
                46 -> {
                    if(!rotationing){
                        rotationing = true
                        getView()?.setStateLayoutVisibility(true)
                    }
                    // This relies on event 46 carrying a DelayPhotographyVariable; any other
                    // payload makes the cast throw.
                    val varialbe = event.data as DelayPhotographyVariable
                    if(varialbe.photosTotal>0 && varialbe.photosTaken!=lastPhotoNum){
                        //设备状态的每张拍摄图片数变化时， 更新UI显示
                        lastPhotoNum = varialbe.photosTaken
                        getView()?.setPhotoNumViewsVisibility(true)
                    }
                    getView()?.updateState(varialbe)
                }
                48 ->{
                    //延迟摄影状态变为停止时，更新UI显示
                    val state = event.data as GimbalState
                    // Stop states are ignored while no run is marked, so repeated stop states do
                    // not hide the views again; lastPhotoNum returns to -1 for the next run.
                    if(state.delayPhotographyState==0 && rotationing){
                        rotationing  = false
                        lastPhotoNum = -1
                        getView()?.setStateLayoutVisibility(false)
                        getView()?.setPhotoNumViewsVisibility(false)
                    }
                }
            }
        }
    }
    override fun onAttachView() {
        getParams()
        // Parameters are requested before the observer is registered, so device events are only
        // handled from this point until onDetachView.
        Ble.getInstance().registerObserver(enventObserver);
    }

    override fun onDetachView() {
        Ble.getInstance().unregisterObserver(enventObserver);
    }

    override fun getParams() {
        getView()?.showLoading()
        model!!.getParams(
            true,
            object : OnGetCallback<AutoRotation> {
                override fun onDataGet(params: AutoRotation) {
                    getView()?.hideLoading()
                    getView()?.udpateParams(params)
                }
                override fun onFail(msg: String) {
                    Logger.d(TAG, "onFail: $msg")
                    getView()?.hideLoading()
                    getView()?.showGetFailedPrompt()
                }
        })
    }

    override fun save(course: String, pitch: String, photoInterval: String, photoExp: String) {
        //当拍摄曝光时间超过了拍摄间隔时， 提示错误
        if(photoExp.toInt()>photoInterval.toInt()){
            getView()?.showPhotoStopTimeCannotGtPhotoIntervalPrompt()
            return
        }
        //当拍摄间隔大于航向或俯仰的旋转时间时， 提示错误
        if(photoInterval.toInt()>Utils.parseSeconds(course) || photoInterval.toInt()>Utils.parseSeconds(pitch)){
            getView()?.showMaximumRotationTimeCannotLtPhotoIntervalPrompt()
            return
        }
        //构造保存参数并设置
        getView()?.showLoading()
        val courseSeconds = Utils.parseSeconds(course)
        val pitchSeconds = Utils.parseSeconds(pitch)
        val interval = photoInterval.toInt()
        val exposure = photoExp.toInt()
        // Rotation times are passed in seconds as returned by Utils.parseSeconds, and the interval
        // and exposure as plain integers.
        val autoRotation = AutoRotation(courseSeconds, pitchSeconds, interval, exposure)
        model!!.setParams(autoRotation, object : OnSetCallback {
            override fun onFail(msg: String) {
                Logger.d(TAG, "onFail: $msg")
                getView()?.hideLoading()
                getView()?.showSetFailedPrompt()
            }

            override fun onSuccess() {
                getView()?.hideLoading()
                getView()?.showSaveSuccessPrompt()
            }
        })
    }

    companion object{
        private const val TAG = "GimbalRotationAkPresenter"
    }
}
