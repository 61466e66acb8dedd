/*
 * Runnable that builds one command frame and writes it to a device. The tag and index form a hex
 * header for the write, the data is wrapped into a payload by index, and that payload is wrapped
 * into a frame by tag. BleWriter then writes the frame to the captured device.
 */
package app.ble.request;

import com.telnevia.ble.entity.BleDevice;

import java.util.Arrays;

import app.ble.core.ProtocolUtils;

public final class PacketSendTask implements Runnable {
    public final BleCommandSender sender;
    public final String tag;
    public final Integer index;
    public final byte[] data;
    public final BleDevice device;

    public PacketSendTask(BleCommandSender sender, String tag, Integer index, byte[] data, BleDevice device) {
        super();

        this.sender = sender;
        this.tag = tag;
        this.index = index;
        this.data = data;
        this.device = device;
    }

    @Override
    public final void run() {
        String header = ProtocolUtils.INSTANCE.appendHexByte(this.tag, this.index);
        BleCommandSender commandSender = sender;
        String frameTag = tag;
        Integer frameIndex = index;
        byte[] raw = data;
        // Each stage gets its own copy of the previous array, so a callee that changes its
        // argument cannot change this task's data or the result of the stage before it.
        byte[] payload = commandSender.buildPayload(frameIndex, Arrays.copyOf(raw, raw.length));
        byte[] frame = commandSender.buildCommandFrame(frameTag, Arrays.copyOf(payload, payload.length));
        BleWriter.Companion.write(header, device, Arrays.copyOf(frame, frame.length));
    }
}
