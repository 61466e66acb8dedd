/*
 * Push requester that sends the camera mode to its device as a one-byte command through its own
 * CommandSender.
 */
package app.ble.request;

import com.telnevia.ble.entity.BleDevice;

import org.jetbrains.annotations.Nullable;

import app.ble.core.PacketConstants;

public final class CameraPushRequester extends BasePushRequester {
    public final CommandSender commander = new CommandSender();

    public CameraPushRequester(@Nullable BleDevice device) {
        super(device);
    }

    @Override
    public void pushCameraMode(int mode) {
        // The cast keeps only the low 8 bits of mode, so a mode of 257 is sent as 1.
        byte[] data = {(byte) mode};
        commander.sendDeviceSimple(getDevice(), PacketConstants.PacketBytes.INSTANCE.getPacketBase(), 0x1A, data);
    }
}
