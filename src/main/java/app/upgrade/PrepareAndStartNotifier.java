/*
 * Runnable that calls onPrepare and then onStart on the FirmwareUpgrader2 callback, in that order,
 * within one run.
 */
package app.upgrade;

import com.telnevia.ble.callback.ProgressUpgradeCallback;
import com.telnevia.ble.callback.UpgradeCallback;

public final class PrepareAndStartNotifier implements Runnable {
    public final FirmwareUpgrader2 host;

    public PrepareAndStartNotifier(FirmwareUpgrader2 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        UpgradeCallback callback = (ProgressUpgradeCallback) host.getCallback();
        if (callback != null) {
            callback.onPrepare();
        }

        // The callback is read again here, so onStart goes to whatever callback is set once
        // onPrepare returns, and is skipped if that callback is null.
        callback = (ProgressUpgradeCallback) host.getCallback();
        if (callback != null) {
            callback.onStart();
        }

    }
}
