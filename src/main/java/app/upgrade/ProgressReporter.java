package app.upgrade;

import com.telnevia.ble.callback.ProgressUpgradeCallback;

/**
 * Reports progress as current block plus one, against block count.
 */
public final class ProgressReporter implements Runnable {
    public final FirmwareUpgrader2 host;

    public ProgressReporter(FirmwareUpgrader2 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        ProgressUpgradeCallback callback = host.getCallback();
        if (callback != null) {
            // Block 0 of 10 gives 1 of 10.
            callback.onProgress(host.getCurrentBlock() + 1, host.getBlockCount());
        }

    }
}
