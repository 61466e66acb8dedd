package app.ble.firmware

import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.extensions.data.ShootingScene
import com.telnevia.ble.extensions.request.OnSetCallback

/**
 * Reads and writes a single shooting scene value.
 */
class ShootingSceneRequester(device: BleDevice) : KeyValueRequester<ShootingScene, ShootingScene>(device) {

    override fun getKeys(): List<String> {
        return listOf(shootingSceneKey)
    }

    override fun getCachedParams(): ShootingScene {
        // The unchecked cast throws if the cached value is absent or has another type; check
        // hasCachedParams() first.
        return mapRequester.getCachedParams()[shootingSceneKey] as ShootingScene
    }

    override fun setParams(params: ShootingScene, callback: OnSetCallback?) {
        mapRequester.setParams(hashMapOf(
                shootingSceneKey to params
        ), callback)
    }

    companion object {
        const val shootingSceneKey = "shootingScene"
    }

}
