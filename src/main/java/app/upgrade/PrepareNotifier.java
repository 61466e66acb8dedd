/*
 * Runnable that calls onPrepare on the callback of the upgrader held by an UpgradeStartTask. It
 * does nothing when that callback is null.
 */
package app.upgrade;

import com.telnevia.ble.callback.ProgressUpgradeCallback;
import com.telnevia.ble.callback.UpgradeCallback;

public final class PrepareNotifier implements Runnable {
    public final UpgradeStartTask host;

    public PrepareNotifier(UpgradeStartTask host) {
        this.host = host;
    }

    @Override
    public final void run() {
        UpgradeCallback callback = (ProgressUpgradeCallback) host.upgrader.getCallback();
        if (callback != null) {
            callback.onPrepare();
        }

    }
}
