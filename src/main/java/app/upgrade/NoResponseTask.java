/*
 * Runnable that fails the BLE OTA upgrade with FAIL_TYPE_NO_RESPONSE. It does not log first or
 * check the state.
 */
package app.upgrade;

import com.telnevia.ble.upgrade.Upgrader;

public final class NoResponseTask implements Runnable {
    public final BleOtaUpgrader host;

    public NoResponseTask(BleOtaUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.failUpgrade(Upgrader.FAIL_TYPE_NO_RESPONSE, "设备无响应");
    }
}
