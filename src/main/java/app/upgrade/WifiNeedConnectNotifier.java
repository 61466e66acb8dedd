/*
 * Runnable that calls onNeedConnectWifi on the callback of the task behind a WifiUpgradeHost. The
 * cast needs that callback to be a WifiUpgradeCallback or null.
 */
package app.upgrade;

import com.telnevia.ble.callback.WifiUpgradeCallback;

public final class WifiNeedConnectNotifier implements Runnable {
    public final FirmwareUpgradeTask.WifiUpgradeHost host;

    public WifiNeedConnectNotifier(FirmwareUpgradeTask.WifiUpgradeHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        WifiUpgradeCallback callback = (WifiUpgradeCallback) host.task.getCallback();
        if (callback != null) {
            callback.onNeedConnectWifi();
        }

    }
}
