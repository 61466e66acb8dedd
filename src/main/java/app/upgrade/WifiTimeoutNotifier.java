/*
 * Runnable posted by WifiConnectTask that calls onWifiConnectTimeout on the Wi-Fi upgrade task's
 * callback, reached through the poster's host field, if a callback is set.
 */
package app.upgrade;

import com.telnevia.ble.callback.WifiUpgradeCallback;

public final class WifiTimeoutNotifier implements Runnable {
    public final WifiConnectTask host;

    public WifiTimeoutNotifier(WifiConnectTask host) {
        this.host = host;
    }

    @Override
    public final void run() {
        WifiUpgradeCallback callback = host.host.getCallback();
        if (callback != null) {
            callback.onWifiConnectTimeout();
        }

    }
}
