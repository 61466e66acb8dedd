/*
 * Main-thread ticker that, outside states 0, 2 and 3, sets state 4 and advances the finishing
 * progress every 400 ms.
 */
package app.upgrade

import android.util.Log

class FinishingProgressTask(val upgrader: BaseUpgrader<*>) : Runnable {
    override fun run() {
        if (3 == upgrader.state || 0 == upgrader.state || 2 == upgrader.state) {
            return
        }
        if (4 != upgrader.state) {
            upgrader.log(Log.DEBUG, "正在等待完成...")
        }
        upgrader.state = 4
        // progress is counted in units of 1/10000
        val step = 10000000 / upgrader.finishingTimeoutMillis
        if (upgrader.finishingProgress + step < 10000) {
            upgrader.finishingProgress += step
            upgrader.callback?.onFinishing(upgrader.finishingProgress * 100 / 10000)
        }
        upgrader.mainHandler.postDelayed(this, 400)
    }
}
