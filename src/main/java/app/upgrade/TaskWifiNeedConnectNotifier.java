/*
 * Runnable that calls onNeedConnectWifi on the BoardVersionTask's Wi-Fi callback. Nothing happens
 * if no callback is set.
 */
package app.upgrade;

import com.telnevia.ble.callback.WifiUpgradeCallback;

public final class TaskWifiNeedConnectNotifier implements Runnable {
    public final BoardVersionTask host;

    public TaskWifiNeedConnectNotifier(BoardVersionTask host) {
        this.host = host;
    }

    @Override
    public final void run() {
        WifiUpgradeCallback callback = host.getCallback();
        if (callback != null) {
            callback.onNeedConnectWifi();
        }

    }
}
