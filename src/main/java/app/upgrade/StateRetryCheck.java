/*
 * Resumes a running, uncanceled FirmwareUpgrader2. States 0 and 1 resend the start command, state
 * 6 resends the current block, and any other state does nothing.
 */
package app.upgrade;

public final class StateRetryCheck implements Runnable {
    public final FirmwareUpgrader2 host;

    public StateRetryCheck(FirmwareUpgrader2 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        if (!host.isCanceled() && host.isRunning()) {
            int step = host.getState();
            if (step != 0 && step != 1) {
                if (step == 6) {
                    host.sendBlock(host.getCurrentBlock());
                }
            } else {
                host.sendStartCommand();
            }
        }

    }
}
