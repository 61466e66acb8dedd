/*
 * Stateless helpers for the gimbal screens. They map raw battery readings and RSSI values to
 * display levels, check whether a firmware version allows a forced upgrade, format version
 * numbers, and pick product icons. They also open the advanced-settings screen with a property
 * object adjusted to the calling screen and the model. Every function works only from its
 * arguments, except the navigation helper, which looks up the camera module through ARouter on
 * each call.
 */
package com.telnevia.gimbal.util

import android.app.Activity
import android.content.Intent

import com.alibaba.android.arouter.launcher.ARouter
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.entity.Firmware
import com.telnevia.gimbal.R
import com.telnevia.gimbal.model.entity.GimbalSettingFuncProperty
import com.telnevia.gimbal.ui.activity.GimbalAdvanceSettingsActivity
import com.telnevia.router.camera.ICameraModule

object GimbalUtils {

    /**
     * 获取云台电量等级
     * @param device 连接上的云台蓝牙对象
     * @param electricity 从云台回调中获取到的电量值
     * @return -1:不支持的设备  0-5:电量等级
     */
    fun getGimbalElectricity(device: BleDevice, electricity:Int):Int{
        // Only the AK series and the listed models get a level; every other product returns -1
        // before any threshold is checked.
        if(device.product.series == "AK" || device.product.model == FYProduct.Model.VIMBLE2 || device.product.model == FYProduct.Model.ELLA || device.product.model == FYProduct.Model.SMVMBL || device.product.model == FYProduct.Model.WESEE || device.product.model == FYProduct.Model.SPG2 || device.product.model == FYProduct.Model.POCKET_V){
            // AK readings use a higher scale with strict greater-than bounds, so 158 passes >156
            // but not >161 and gives level 4.
            if(device.product.series == "AK"){
                when{
                    electricity > 161 -> return 5
                    electricity > 156 -> return 4
                    electricity > 151 -> return 3
                    electricity > 146 -> return 2
                    electricity > 140 -> return 1
                    else -> return 0
                }
            }else{
                // The other supported models use inclusive bounds: 82 gives 5, 78 falls to the
                // >=77 branch and gives 3, and anything under 70 gives 0.
                when{
                    electricity >= 82 -> return 5
                    electricity >= 79 -> return 4
                    electricity >= 77 -> return 3
                    electricity >= 73 -> return 2
                    electricity >= 70 -> return 1
                    else -> return 0
                }
            }
        }else{
            return -1
        }
    }

    /**
     * 判断是否支持强制升级
     * @return 是否支持强制升级
     */
    fun isSupportForceUpgrade(product:FYProduct, firmwareVersion:Int):Boolean{
        // True only for G6_PLUS with an odd version of at least 1000: 1001 passes, while 1002 and
        // 999 do not.
        return (product.model == FYProduct.Model.G6_PLUS && (firmwareVersion >= 1000 && firmwareVersion % 2 != 0))
    }

    /**
     * 获取格式化后的固件版本号
     */
    fun getFirmwareVersionStr(firmwareType: Firmware.Type,version:Int):String{

        // For these accessory types a version of 1000 or more loses its last digit through integer
        // division, so 1234 becomes "123"; smaller values and all other types keep every digit.
        val firmwareVersionStr: String = if (firmwareType == Firmware.Type.KEYBOARD
            || firmwareType == Firmware.Type.CANON
            || firmwareType == Firmware.Type.PANASONIC
            || firmwareType == Firmware.Type.SONY) {
            if (version < 1000) {
                version.toString()
            } else {
                (version / 10).toString()
            }
        } else {
            version.toString()
        }
        // A dot goes after the first character only, so "123" reads "1.23", 215 reads "2.15" and a
        // single digit such as 5 reads "5.".
        return firmwareVersionStr.substring(0, 1) + "." + firmwareVersionStr.substring(1)
    }

    /**
     * 根据产品获取对应的图标
     */
    fun getProductResId(model: FYProduct.Model):Int{
        // Models not listed return 0 instead of a drawable id; SMVMBL and WESEE reuse the VIMBLE2
        // icon.
        when(model){
            FYProduct.Model.SPG -> return R.drawable.spg
            FYProduct.Model.SPG_LIVE -> return R.drawable.spg_live
            FYProduct.Model.SPG_PLUS -> return R.drawable.spg_plus
            FYProduct.Model.SPG_C -> return R.drawable.spg_c
            FYProduct.Model.SPG2 -> return R.drawable.spg2
            FYProduct.Model.G5GS -> return R.drawable.g5gs
            FYProduct.Model.G360 -> return R.drawable.g360
            FYProduct.Model.G6_PLUS -> return R.drawable.g6p
            FYProduct.Model.G6 -> return R.drawable.g6
            FYProduct.Model.G5 -> return R.drawable.g5
            FYProduct.Model.MG_LITE -> return R.drawable.mg_lite
            FYProduct.Model.MG_V2 -> return R.drawable.mgv2
            FYProduct.Model.WG2 -> return R.drawable.wg2
            FYProduct.Model.WG2X -> return R.drawable.wg2x
            FYProduct.Model.VIMBLE_C -> return R.drawable.vimble_c
            FYProduct.Model.VIMBLE2 -> return R.drawable.vimble2
            FYProduct.Model.ELLA -> return R.drawable.ella
            FYProduct.Model.SMVMBL -> return R.drawable.vimble2
            FYProduct.Model.WESEE -> return R.drawable.vimble2
            FYProduct.Model.SMART_STABILIZER -> return R.drawable.smart_stabilizer
            FYProduct.Model.A2000 -> return R.drawable.a2000
            FYProduct.Model.A1000 -> return R.drawable.a1000
            FYProduct.Model.AK4000 -> return R.drawable.ak4000
            FYProduct.Model.AK2000 -> return R.drawable.ak2000
            FYProduct.Model.AK4500 -> return R.drawable.ak4500
            FYProduct.Model.REMOTE -> return R.drawable.remote
            FYProduct.Model.POCKET_V -> return R.drawable.pocket_v
            else -> return 0
        }
    }

    /**
     * 打开云台高级设置页面
     */
    fun navigationToAdvanceSettings(activity: Activity,device: BleDevice){
        val intent = Intent(activity, GimbalAdvanceSettingsActivity::class.java)
        val property = GimbalSettingFuncProperty()
        // If the route cannot be resolved, the as? cast gives null, the comparison below never
        // matches, and the two entries are hidden.
        val cameraModule = ARouter.getInstance().build("/camera/module").navigation() as? ICameraModule
        if(cameraModule?.cameraActivityClassName != activity.javaClass.name){
            //非拍摄页面进入高级设置页面，不显示以下两个入口
            property.showEnterJoystick = false
            property.showFollowMode = false
        }
        // This runs after the caller check, so for POCKET_V the joystick and follow-mode entries
        // are shown even from a non-camera screen, while everything else is hidden.
        if(device.product.model == FYProduct.Model.POCKET_V){
            property.hideAll()
            property.showEnterJoystick = true
            property.showFollowMode = true
        }
        // The adjusted flags go to the settings screen under the key "property".
        intent.putExtra("property",property)
        activity.startActivity(intent)
    }

    /**
     * 获取Rssi信号等级
     */
    fun getRssiLevel(rssi: Int):Int{
        // Bounds are exclusive: -85 gives 1, exactly -60 gives 4, and anything below -90 gives 0.
        return if(rssi < -90){
            0
        }else if(rssi < -80){
            1
        }else if(rssi < -70){
            2
        }else if(rssi < -60){
            3
        }else{
            4
        }
    }
}
