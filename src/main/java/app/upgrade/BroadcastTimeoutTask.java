/*
 * Timeout action that logs at level 6 and fails the host's upgrade with
 * FAIL_TYPE_UPGRADE_COMPLETE_RESP_TIMEOUT, using the same text as the failure message.
 */
package app.upgrade;

import com.telnevia.ble.upgrade.Upgrader;

public final class BroadcastTimeoutTask implements Runnable {
    public final FirmwareUpgrader2 host;

    public BroadcastTimeoutTask(FirmwareUpgrader2 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.log(6, "升级完成广播应答超时");
        host.failUpgrade(Upgrader.FAIL_TYPE_UPGRADE_COMPLETE_RESP_TIMEOUT, "升级完成广播应答超时");
    }
}
