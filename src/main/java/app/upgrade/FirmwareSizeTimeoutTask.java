/*
 * Timeout action for the firmware size reply. It logs, then chooses the next step based on whether
 * the host has a target.
 */
package app.upgrade;

public final class FirmwareSizeTimeoutTask implements Runnable {
    public final FirmwareUpgrader host;

    public FirmwareSizeTimeoutTask(FirmwareUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.log(6, "固件大小应答超时");
        // Without a target, the chip switch starts. With a target, the task retries only while
        // checkRetryLimitFor allows it: it sends upgrade start when unneeded steps are skipped,
        // and otherwise resends the size.
        if (FirmwareUpgrader.isHasTarget(host)) {
            if (FirmwareUpgrader.checkRetryLimitFor(host, "云台不应答固件大小")) {
                if (FirmwareUpgrader.isSkipUnneeded(host)) {
                    FirmwareUpgrader.callSendUpgradeStart(host);
                } else {
                    FirmwareUpgrader.callSendFirmwareSize(host);
                }
            }
        } else {
            FirmwareUpgrader.callSwitchChip(host);
        }

    }
}
