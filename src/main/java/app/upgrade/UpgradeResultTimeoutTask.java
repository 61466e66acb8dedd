/*
 * Timeout action that logs at level 6 and then reports success through notifySuccess, treating the
 * missing result reply as success rather than failure.
 */
package app.upgrade;

public final class UpgradeResultTimeoutTask implements Runnable {
    public final FirmwareUpgrader host;

    public UpgradeResultTimeoutTask(FirmwareUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.log(6, "升级结果应答超时，但最后一页已应答写入成功，仍然判定为升级成功");
        host.notifySuccess();
    }
}
