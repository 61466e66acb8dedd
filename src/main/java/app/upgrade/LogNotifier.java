/*
 * Runnable that passes one log level and message to the upgrader callback's onLog, if a callback
 * is set.
 */
package app.upgrade;

import com.telnevia.ble.callback.UpgradeCallback;

public final class LogNotifier implements Runnable {
    public final BaseUpgrader host;
    public final String message;
    public final int code;

    public LogNotifier(BaseUpgrader host, int code, String message) {
        this.host = host;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        UpgradeCallback callback = host.getCallback();
        if (callback != null) {
            int level = code;
            String text = message;
            // A null message is sent as an empty string, so onLog gets no null text from this
            // task.
            callback.onLog(level, text != null ? text : "");
        }

    }
}
