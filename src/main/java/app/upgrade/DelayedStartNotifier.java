/*
 * Runnable posted by DelayedStartPoster that calls onStart on the FirmwareUpgrader's callback,
 * which it reaches through the poster's host field.
 */
package app.upgrade;

import com.telnevia.ble.callback.ProgressUpgradeCallback;
import com.telnevia.ble.callback.UpgradeCallback;

public final class DelayedStartNotifier implements Runnable {
    public final DelayedStartPoster host;

    public DelayedStartNotifier(DelayedStartPoster host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // The cast needs the callback to be a ProgressUpgradeCallback or null.
        UpgradeCallback callback = (ProgressUpgradeCallback) host.host.getCallback();
        if (callback != null) {
            callback.onStart();
        }

    }
}
