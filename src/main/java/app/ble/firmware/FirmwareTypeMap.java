/*
 * Table indexed by Firmware.Type ordinal that gives each listed firmware type a case number from 1
 * to 9, so code can branch on the number.
 */
package app.ble.firmware;

import com.telnevia.ble.entity.Firmware;

// Firmware.Type 的 switch 映射表
public final class FirmwareTypeMap {
    /**
     * The array is sized to the enum's value count, so any type not assigned below keeps the
     * default 0.
     */
    public static final int[] $SwitchMap$com$telnevia$ble$entity$Firmware$Type = new int[Firmware.Type.values().length];

    static {
        // For example, GIMBAL gets 1 and USB_HUB gets 9, each stored at that constant's ordinal.
        $SwitchMap$com$telnevia$ble$entity$Firmware$Type[Firmware.Type.GIMBAL.ordinal()] = 1;
        $SwitchMap$com$telnevia$ble$entity$Firmware$Type[Firmware.Type.KEYBOARD.ordinal()] = 2;
        $SwitchMap$com$telnevia$ble$entity$Firmware$Type[Firmware.Type.PANASONIC.ordinal()] = 3;
        $SwitchMap$com$telnevia$ble$entity$Firmware$Type[Firmware.Type.SONY.ordinal()] = 4;
        $SwitchMap$com$telnevia$ble$entity$Firmware$Type[Firmware.Type.CANON.ordinal()] = 5;
        $SwitchMap$com$telnevia$ble$entity$Firmware$Type[Firmware.Type.BLUETOOTH.ordinal()] = 6;
        $SwitchMap$com$telnevia$ble$entity$Firmware$Type[Firmware.Type.ICONS.ordinal()] = 7;
        $SwitchMap$com$telnevia$ble$entity$Firmware$Type[Firmware.Type.REMOTE.ordinal()] = 8;
        $SwitchMap$com$telnevia$ble$entity$Firmware$Type[Firmware.Type.USB_HUB.ordinal()] = 9;
    }
}
