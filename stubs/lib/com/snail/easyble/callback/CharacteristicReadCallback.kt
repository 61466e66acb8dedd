// Stand-in for the easyble library's CharacteristicReadCallback (not served by any registry): a
// read given its own callback reports to it instead of the observers.
package com.snail.easyble.callback

import com.snail.easyble.core.Device
import java.util.UUID

interface CharacteristicReadCallback : RequestFailedCallback {
    fun onCharacteristicRead(device: Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray)
}
