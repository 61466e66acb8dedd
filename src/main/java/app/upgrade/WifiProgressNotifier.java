/*
 * Runnable that reports a fixed current and total pair to the Wi-Fi task's callback through
 * onProgress.
 */
package app.upgrade;

import com.telnevia.ble.callback.ProgressUpgradeCallback;
import com.telnevia.ble.callback.WifiUpgradeCallback;

public final class WifiProgressNotifier implements Runnable {
    public final FirmwareUpgradeTask.WifiUpgradeHost host;
    /**
     * Both values are captured at construction, so a posted notifier reports the progress of that
     * moment even if the task has moved on.
     */
    public final int current;
    public final int total;

    public WifiProgressNotifier(FirmwareUpgradeTask.WifiUpgradeHost host, int current, int total) {
        this.host = host;
        this.current = current;
        this.total = total;
    }

    @Override
    public final void run() {
        ProgressUpgradeCallback callback = (WifiUpgradeCallback) host.task.getCallback();
        if (callback != null) {
            callback.onProgress(current, total);
        }

    }
}
