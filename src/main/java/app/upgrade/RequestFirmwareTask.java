/*
 * Runnable that logs at level 3 and sends command 2 with no payload through the BLE OTA host.
 */
package app.upgrade;

public final class RequestFirmwareTask implements Runnable {
    public final BleOtaUpgrader host;

    public RequestFirmwareTask(BleOtaUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.log(3, "发送请求下载固件");
        host.sendCommand(2, null);
    }
}
