/*
 * Runnable that hands a captured byte payload to a DeviceParser when it runs.
 */
package app.ble.control;

public final class PayloadWriteTask implements Runnable {
    public final DeviceParser writer;
    public final byte[] payload;

    public PayloadWriteTask(DeviceParser writer, byte[] payload) {
        this.writer = writer;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // only non-empty payloads are handed to the parser
        if (((payload.length == 0 ? 1 : 0) ^ 1) != 0) {
            writer.parseData(payload);
        }
    }
}
