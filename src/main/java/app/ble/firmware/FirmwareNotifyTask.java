/*
 * Runnable that, when run, fetches the requester from a SetRequestCallback and reports a
 * successful set result to it along with the held pending list.
 */
package app.ble.firmware;

import java.util.List;

public final class FirmwareNotifyTask implements Runnable {
    public final SetRequestCallback controller;
    public final List pending;

    public FirmwareNotifyTask(SetRequestCallback controller, List pending) {
        this.controller = controller;
        this.pending = pending;
    }

    @Override
    public final void run() {
        this.controller.getRequester().onSetResult(true, this.pending);
    }
}
