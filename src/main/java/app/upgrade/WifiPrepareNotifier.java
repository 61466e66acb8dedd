/*
 * Runnable posted by UpgradeStartTask2 that calls onPrepare on its BoardVersionTask's callback,
 * cast to WifiUpgradeCallback, and skips a null callback.
 */
package app.upgrade;

import com.telnevia.ble.callback.WifiUpgradeCallback;

public final class WifiPrepareNotifier implements Runnable {
    public final UpgradeStartTask2 host;

    public WifiPrepareNotifier(UpgradeStartTask2 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        WifiUpgradeCallback callback = (WifiUpgradeCallback) host.host.getCallback();
        if (callback != null) {
            callback.onPrepare();
        }

    }
}
