/*
 * Resumes a FirmwareUpgrader by resending the step that matches its saved state. It does nothing
 * once the upgrader is canceled or no longer running.
 */
package app.upgrade;

public final class StateDispatchTask implements Runnable {
    public final FirmwareUpgrader host;

    public StateDispatchTask(FirmwareUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        if (!host.isCanceled() && host.isRunning()) {
            int step = host.getState();
            // States 0 and 5 fall through to sendFirmwareSize below unless skipUnneeded is set.
            // For example, state 0 with skipping on moves to state 14 and asks for device info
            // instead, and state 5 with skipping on sends upgrade start.
            if (step != 0) {
                if (step != 1) {
                    if (step == 14) {
                        host.log(3, "查询切板是否需要带目标及重发");
                        host.requestDeviceInfo();
                        return;
                    }

                    FirmwareUpgrader target;
                    // States 6 and 8 send the next block, and states 7 and 9 resend the page at
                    // the stored page index. Any other state not handled above is left alone.
                    switch (step) {
                        case 5:
                            if (host.getSkipUnneeded()) {
                                host.sendUpgradeStart();
                                return;
                            }
                            break;
                        case 6:
                        case 8:
                            host.sendNextBlock();
                            return;
                        case 7:
                        case 9:
                            target = host;
                            target.sendPage(target.getPageIndex());
                            return;
                        default:
                            return;
                    }
                } else {
                    host.sendReboot();
                    return;
                }
            } else {
                if (host.getSkipUnneeded()) {
                    host.setState(14);
                    host.log(3, "查询切板是否需要带目标及重发");
                    host.requestDeviceInfo();
                    return;
                }
            }

            host.sendFirmwareSize();
        }

    }
}
