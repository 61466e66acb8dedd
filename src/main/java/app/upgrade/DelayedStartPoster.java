/*
 * Runnable that posts a DelayedStartNotifier to the host's main handler, so onStart runs later on
 * that handler's thread.
 */
package app.upgrade;

public final class DelayedStartPoster implements Runnable {
    public final FirmwareUpgrader host;

    public DelayedStartPoster(FirmwareUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.getMainHandler().post(new DelayedStartNotifier(this));
    }
}
