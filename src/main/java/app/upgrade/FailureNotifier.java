/*
 * Runnable that delivers one failure code and message to the upgrader's callback through onFailed.
 * It does nothing if no callback is set.
 */
package app.upgrade;

import com.telnevia.ble.callback.UpgradeCallback;

public final class FailureNotifier implements Runnable {
    public final BaseUpgrader host;
    /**
     * Unlike LogNotifier, a null message is passed through unchanged.
     */
    public final String message;
    public final int code;

    public FailureNotifier(BaseUpgrader host, int code, String message) {
        this.host = host;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        UpgradeCallback callback = host.getCallback();
        if (callback != null) {
            callback.onFailed(code, message);
        }

    }
}
