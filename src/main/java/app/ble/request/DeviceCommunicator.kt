/*
 * Hands out the request builders and the push requester for one device, and switches that device's
 * normal notification on or off. The device is passed to each of them as given, and it may be
 * null.
 */
package app.ble.request

import app.ble.core.BleUuids
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.Communicator
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.telnevia.ble.request.PushRequester
import com.telnevia.ble.request.SysParamsRequesterBuilder
import com.snail.easyble.core.Ble

/**
 * 设备通信器：提供参数请求构建器、推送请求器以及通知开关。
 */
class DeviceCommunicator(override val device: BleDevice?) : Communicator {

    override fun obtainGeneralRequestBuilder(): GeneralParamsRequesterBuilder =
        GeneralRequesterBuilder(device)

    override fun obtainSysParamRequestBuilder(): SysParamsRequesterBuilder =
        SysParamsBuilder(device)

    /**
     * 按设备的协议类型选择推送请求器
     */
    override val pushRequester: PushRequester by lazy {
        // Chosen once, on first access. Protocol type 0 or 1 gives CameraModeRequester; any other
        // type, or a null device or product, falls through to CameraPushRequester.
        if (device?.product?.protocolType == 0 || device?.product?.protocolType == 1){
            CameraModeRequester( device )
        }else {
            CameraPushRequester(device)
        }
    }


    /**
     * Uses the notification characteristic under BleUuids.getServiceUuid, not the rx service used
     * for writes. If there is no connection, either branch does nothing.
     */
    override fun toggleNormalNotification( enable: Boolean ) {
        val connection = Ble.getInstance().getConnection(device)
        if ( enable ) {
            if ( connection != null ) {
                connection.enableNotification( "TOGGLE_NOTIFICATION", BleUuids.getServiceUuid(device), BleUuids.getNotificationUuid(device) )
            }
        } else {
            if ( connection != null ) {
                connection.disableNotification( "TOGGLE_NOTIFICATION", BleUuids.getServiceUuid(device), BleUuids.getNotificationUuid(device) )
            }
        }
    }
}
