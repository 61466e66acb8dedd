package app.upgrade;

import com.telnevia.ble.callback.ProgressUpgradeCallback;

/**
 * Reports progress as state plus current block plus one, against block count.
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
            // With state 0 and block 0 of 10, the callback gets 1 of 10.
            callback.onProgress(FirmwareUpgrader2.getState(host) + FirmwareUpgrader2.getCurrentBlock(host) + 1, FirmwareUpgrader2.getBlockCount(host));
        }

    }
}
