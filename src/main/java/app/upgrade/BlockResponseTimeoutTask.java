/*
 * Timeout action for a block acknowledgement. It raises the host's retry count, logs the current
 * block's bytes as hex and resends that block.
 */
package app.upgrade;

import com.snail.easyble.util.BleUtils;

public final class BlockResponseTimeoutTask implements Runnable {
    public final FirmwareUpgrader2 host;

    public BlockResponseTimeoutTask(FirmwareUpgrader2 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        this.host.log(6, "块应答超时，重发当前块");
        BaseUpgrader2 upgrader = host;
        upgrader.setRetryCount(upgrader.getRetryCount() + 1);

        // An exception while fetching or formatting the block is swallowed, so the resend below
        // still runs.
        try {
            this.host.log(3, "发送源数据：" + BleUtils.INSTANCE.bytesToHexString(host.getBlocks().get(host.getCurrentBlock())));
        } catch (Exception e) {
        }

        host.sendBlock(host.getCurrentBlock());
    }
}
