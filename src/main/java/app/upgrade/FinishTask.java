/*
 * Runnable that calls FirmwareUpgrader.callSwitchChip on its host.
 */
package app.upgrade;

public final class FinishTask implements Runnable {
    public final FirmwareUpgrader host;

    public FinishTask(FirmwareUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        FirmwareUpgrader.callSwitchChip(host);
    }
}
