/*
 * Runnable that calls onStart on the FirmwareUpgrader's ProgressUpgradeCallback, read when it
 * runs. A null callback means nothing is called.
 */
package app.upgrade;

import com.telnevia.ble.callback.ProgressUpgradeCallback;

public final class UpgradeStartNotifier implements Runnable {
    public final FirmwareUpgrader host;

    public UpgradeStartNotifier(FirmwareUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        ProgressUpgradeCallback callback = host.getCallback();
        if (callback != null) {
            callback.onStart();
        }

    }
}
