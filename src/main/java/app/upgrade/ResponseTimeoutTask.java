/*
 * Timeout action that logs at level 6 and fails the Wi-Fi upgrade with code 8, using the same
 * text.
 */
package app.upgrade;

public final class ResponseTimeoutTask implements Runnable {
    public final WifiUpgradeTask host;

    public ResponseTimeoutTask(WifiUpgradeTask host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.log(6, "进度或错误码应答超时");
        host.failUpgrade(8, "进度或错误码应答超时");
    }
}
