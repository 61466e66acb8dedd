/*
 * Timeout action that fails the Wi-Fi upgrade with FAIL_TYPE_NO_ACTION.
 */
package app.upgrade;

import com.telnevia.ble.upgrade.Upgrader;

public final class IdleTimeoutTask implements Runnable {
    public final WifiUpgradeTask host;

    public IdleTimeoutTask(WifiUpgradeTask host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // The failure applies only if the host is still in state 14 when this runs. In any other
        // state, nothing happens.
        if (host.getState() == 14) {
            host.failUpgrade(Upgrader.FAIL_TYPE_NO_ACTION, "无操作，超时");
        }

    }
}
