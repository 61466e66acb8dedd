/*
 * Posted by cancel to tell the callback, if still set, about the cancellation.
 */
package app.upgrade

class UpgradeCancelTask(val upgrader: BaseUpgrader<*>) : Runnable {
    override fun run() {
        upgrader.callback?.onCancel()
    }
}
