/*
 * Runnable that writes captured bytes through BleWriter to the host's device, using the tag as the
 * header for the write.
 */
package app.upgrade;

import com.telnevia.ble.entity.BleDevice;

import java.util.Arrays;

import app.ble.request.BleWriter;

public final class SourceDataSender implements Runnable {
    public final FirmwareUpgrader host;
    public final String tag;
    public final byte[] data;

    public SourceDataSender(FirmwareUpgrader host, String tag, byte[] data) {
        this.host = host;
        this.tag = tag;
        this.data = data;
    }

    @Override
    public final void run() {
        BleWriter.Companion writer = BleWriter.Companion;
        String header = tag;
        // The device is read from the host when the task runs, not when it is built.
        BleDevice device = host.getDevice();
        byte[] bytes = this.data;
        // A copy is written, so nothing the writer does to its array can change this task's data.
        writer.write(header, device, Arrays.copyOf(bytes, bytes.length));
    }
}
