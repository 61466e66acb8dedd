/*
 * Timeout action for the chip switch reply. It counts one retry and then chooses the next step
 * based on whether the host has a target.
 */
package app.upgrade;

public final class SwitchChipTimeoutTask implements Runnable {
    public final FirmwareUpgrader host;

    public SwitchChipTimeoutTask(FirmwareUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        this.host.log(6, "切换芯片指令应答超时");
        BaseUpgrader2 upgrader = this.host;
        upgrader.setRetryCount(upgrader.getRetryCount() + 1);
        // With a target, the switch is resent only while checkRetryLimitFor allows it. Without a
        // target, the run goes on by sending page 0.
        if (FirmwareUpgrader.isHasTarget(this.host)) {
            if (FirmwareUpgrader.checkRetryLimitFor(this.host, "切换芯片指令应答超时达到次数限制")) {
                FirmwareUpgrader.callSwitchChipWithTarget(this.host);
            }
        } else {
            FirmwareUpgrader.callSendPage(this.host, 0);
        }

    }
}
