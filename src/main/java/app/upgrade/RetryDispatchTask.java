/*
 * Runnable that makes the FirmwareUpgrader held by a BlockSentFailureTask send its next block
 * through callSendNextBlock.
 */
package app.upgrade;

public final class RetryDispatchTask implements Runnable {
    public final BlockSentFailureTask host;

    public RetryDispatchTask(BlockSentFailureTask host) {
        super();
        this.host = host;
    }

    @Override
    public final void run() {
        FirmwareUpgrader.callSendNextBlock(host.upgrader);
    }
}
