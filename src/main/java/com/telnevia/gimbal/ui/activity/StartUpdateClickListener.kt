/*
 * Holds the parameters of one firmware update and, on click, shows a confirmation dialog with the
 * disconnect_camera_gimbal message. Cancel only closes the dialog, while OK passes this object to
 * ShowProgressClickListener, which reads these fields to start the update.
 */
package com.telnevia.gimbal.ui.activity

import android.app.Activity
import android.view.View
import com.telnevia.ble.entity.Firmware
import com.telnevia.data.remote.entity.FileVerInfo
import com.telnevia.gimbal.R
import com.snail.widget.dialog.DefaultAlertDialog

class StartUpdateClickListener(val activity: FirmwareUpdateActivity,
                               val type: Firmware.Type, val mode: Int,
                               val path: String, val info: FileVerInfo.Cell):View.OnClickListener{
    override fun onClick(view:View){
        DefaultAlertDialog(activity as Activity)
            .setMessage(R.string.disconnect_camera_gimbal)
            .setNegativeButton(android.R.string.cancel,null)
            .setPositiveButton(android.R.string.ok, ShowProgressClickListener(this))
            .show()
    }
}
