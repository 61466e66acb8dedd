/*
 * Timeout action for the reboot reply. With a target, it resends the reboot while the retry limit
 * allows; without one, it goes straight to sending upgrade start.
 */
package app.upgrade;

public final class RestartTimeoutTask implements Runnable {
    public final FirmwareUpgrader host;

    public RestartTimeoutTask(FirmwareUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.log(6, "云台重启成功指令应答超时");
        if (FirmwareUpgrader.isHasTarget(host)) {
            if (FirmwareUpgrader.checkRetryLimitFor(host, "云台不应答云台重启成功指令")) {
                FirmwareUpgrader.callSendReboot(host);
            }
        } else {
            FirmwareUpgrader.callSendUpgradeStart(host);
        }

    }
}
