/*
 * Timeout action for the Wi-Fi connection. It marks the host inactive, then either notifies the
 * callback of the timeout or fails the upgrade.
 */
package app.upgrade;

import com.telnevia.ble.upgrade.Upgrader;

public final class WifiConnectTask implements Runnable {
    public final WifiUpgradeTask host;

    public WifiConnectTask(WifiUpgradeTask host) {
        super();
        this.host = host;
    }

    @Override
    public final void run() {
        host.log(6, "wifi连接超时");
        host.setActive(false);
        // If sendSetRequest returns true, only onWifiConnectTimeout is posted. If it returns
        // false, the upgrade fails with FAIL_TYPE_UNABLE_TO_CONNECT_WIFI.
        if (host.sendSetRequest()) {
            host.getMainHandler().post(new WifiTimeoutNotifier(this));
        } else {
            host.failUpgrade(Upgrader.FAIL_TYPE_UNABLE_TO_CONNECT_WIFI, "无法连接wifi");
        }

    }
}
