/*
 * Runs on the move thread and forwards each CMD_SEND message to onSendCommand, passing its result
 * back; any other message is reported as handled and ignored.
 */
package app.ble.joystick

import android.os.Handler
import android.os.Message

/** 移动线程的 Handler.Callback */
        internal class MoveTickHandler(
        private val controller: AngleJoystickController
        ) : Handler.Callback {
                override fun handleMessage(msg: Message): Boolean {
                        if (msg.what == AngleJoystickController.CMD_SEND) return controller.onSendCommand()
                        return true
                }
        }
