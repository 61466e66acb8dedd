/*
 * Runnable that forwards captured characteristic data, together with its service and
 * characteristic UUIDs, to the upgrader's handleCharacteristic when it runs.
 */
package app.upgrade;

import java.util.UUID;

public final class CharacteristicWriteTask implements Runnable {

    public final BaseUpgrader host;
    public final byte[] data;
    public final UUID serviceUuid;
    public final UUID characteristicUuid;

    public CharacteristicWriteTask(BaseUpgrader host, byte[] data,
                                   UUID serviceUuid, UUID characteristicUuid) {
        this.host = host;
        this.data = data;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }

    @Override
    public final void run() {
        // empty notifications are ignored
        if (((this.data.length == 0 ? 1 : 0) ^ 1) != 0) {
            this.host.handleCharacteristic(this.serviceUuid, this.characteristicUuid, this.data);
        }
    }
}
