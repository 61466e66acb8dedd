/*
 * Reads and writes the shooting scene mode as a single keyed value. Unlike the other key-value
 * requesters here, it reads the cached value from mapRequester's map rather than from BleManager's
 * device cache.
 */
package app.ble.firmware

import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.extensions.data.ShootingScene
import com.telnevia.ble.extensions.request.OnSetCallback

class ShootingSceneRequester(device: BleDevice) : KeyValueRequester<ShootingScene, ShootingScene>(device) {

    override fun getKeys(): List<String> {
        return listOf(shootingSceneKey)
    }

    override fun getCachedParams(): ShootingScene {
        // The cache holds the mode number; check hasCachedParams() first.
        return ShootingScene(mapRequester.getCachedParams()[shootingSceneKey] as Int)
    }

    override fun setParams(params: ShootingScene, callback: OnSetCallback?) {
        // The mode goes out under the same key that getCachedParams reads back.
        mapRequester.setParams(hashMapOf(
                shootingSceneKey to params.mode
        ), callback)
    }

    companion object {
        const val shootingSceneKey = "shootingScene"
    }

}
