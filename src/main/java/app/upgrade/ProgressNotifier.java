/*
 * Runnable that reports the BLE OTA host's block index and block count to onProgress as they stand
 * when it runs, not when it was created.
 */
package app.upgrade;

import com.telnevia.ble.callback.ProgressUpgradeCallback;

public final class ProgressNotifier implements Runnable {
    public final BleOtaUpgrader host;

    public ProgressNotifier(BleOtaUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        ProgressUpgradeCallback callback = host.getCallback();
        if (callback != null) {
            callback.onProgress(host.getBlockIndex(), host.getBlockCount());
        }

    }
}
