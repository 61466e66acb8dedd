/*
 * Runnable that calls onStart on the BLE OTA upgrader's callback. The cast means the callback must
 * be a ProgressUpgradeCallback or null.
 */
package app.upgrade;

import com.telnevia.ble.callback.ProgressUpgradeCallback;
import com.telnevia.ble.callback.UpgradeCallback;

public final class TaskStartNotifier implements Runnable {
    public final BleOtaUpgrader host;

    public TaskStartNotifier(BleOtaUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        UpgradeCallback callback = (ProgressUpgradeCallback) host.getCallback();
        if (callback != null) {
            callback.onStart();
        }
    }
}
