/*
 * Runnable that calls onSuccess on the upgrader's callback. If no callback is set when it runs,
 * the success is not reported.
 */
package app.upgrade;

import com.telnevia.ble.callback.UpgradeCallback;

public final class SuccessNotifier implements Runnable {
    public final BaseUpgrader host;

    public SuccessNotifier(BaseUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        UpgradeCallback callback = host.getCallback();
        if (callback != null) {
             callback.onSuccess();
        }

    }
}
