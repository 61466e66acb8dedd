/*
 * Timeout action that logs and resends the host's current block. Unlike the block acknowledgement
 * timeout, it leaves the retry count unchanged.
 */
package app.upgrade;

public final class BlockSendRetryTask implements Runnable {
    public final FirmwareUpgrader2 host;

    public BlockSendRetryTask(FirmwareUpgrader2 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        this.host.log(6, "块发送结果回调超时");
        host.sendBlock(host.getCurrentBlock());
    }
}
