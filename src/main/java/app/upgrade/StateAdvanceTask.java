/*
 * Runnable that takes the upgrader held by a BlockAckTask, raises its retry count by one and then
 * resends its current block.
 */
package app.upgrade;

public final class StateAdvanceTask implements Runnable {
    public final BlockAckTask host;

    public StateAdvanceTask(BlockAckTask host) {
        this.host = host;
    }

    @Override
    public final void run() {
        BaseUpgrader2 upgrader = this.host.upgrader;
        upgrader.setRetryCount(upgrader.getRetryCount() + 1);
        this.host.upgrader.sendBlock(this.host.upgrader.getCurrentBlock());
    }
}
