/*
 * Timeout action for a block send result. It logs at level 6 and calls callSendNextBlock on the
 * host without changing the retry count.
 */
package app.upgrade;

public final class BlockResultTimeoutTask implements Runnable {
    public final FirmwareUpgrader host;

    public BlockResultTimeoutTask(FirmwareUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.log(6, "块发送结果回调超时");
        FirmwareUpgrader.callSendNextBlock(host);
    }
}
