/*
 * Checks that the BLE manager loads its product table from a JSON asset and marks as searchable
 * only the models passed to the searchable filter. It also checks that every expected model has an
 * entry. Then two simulated gimbals advertise, and a scan must report only the searchable one.
 * Order matters throughout: the manager is initialized and filtered before its registry is read,
 * and the scan listener is registered before scanning starts.
 */
package com.telnevia.ble

import com.snail.easyble.callback.ScanListener
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import com.telnevia.ble.entity.FYProduct
import host.gimbal.SimulatedGimbal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProductTableTest {

    /** The table loads from the asset the way Gimbal.init asks, and the searchable filter reaches it. */
    @Test
    fun loadsTableAndFiltersSearchable() {
        val manager = BleManager.instance
        manager.initialize(RuntimeEnvironment.getApplication(), "file:///android_asset/gimbal-config.json")
        // The filter is set after initialize, and the registry read below is expected to reflect
        // it in each product's searchable flag.
        manager.configuration.setSearchalbeOnly(FYProduct.Model.SMART_STABILIZER)

        val registry = manager.productConfig!!
        val stabilizer = registry.findProduct("FY_Stabilizer_2A3F")!!
        assertEquals(FYProduct.Model.SMART_STABILIZER, stabilizer.model)
        assertEquals(2, stabilizer.protocolType)
        assertTrue(stabilizer.searchable)
        assertFalse(registry.findProduct("G6_01")!!.searchable)
        with(FYProduct.Model) {
            for (model in listOf(SPG, SPG_LIVE, SPG_PLUS, SPG_C, SPG2, G5GS, G360, G6_PLUS, G6, G5, MG_LITE, MG_V2, WG2, WG2X,
                    VIMBLE_C, VIMBLE2, ELLA, SMVMBL, SMART_STABILIZER, WESEE, A2000, A1000, AK4000, AK2000, AK4500, AK3000,
                    REMOTE, POCKET_V, POCKET_M)) {
                // The model's display name is the failure message, so a missing table entry names
                // its model.
                assertTrue(model.displayName, registry.products.values.any { it.model == model })
            }
        }

        // A scan reports only the searchable product, by the name in its advertisement
        SimulatedGimbal("G6_0001", "F0:0D:00:00:00:02", "G6", 1).advertise()
        SimulatedGimbal("FY_Stabilizer_2A3F").advertise()
        val found = ArrayList<String>()
        Ble.instance.addScanListener(object : ScanListener {
            override fun onScanStart() {}
            override fun onScanStop() {}
            override fun onScanResult(device: Device) { found.add(device.name) }
            override fun onScanError(errorCode: Int, errorMsg: String) {}
        })
        // The scan runs between GimbalHost.allowScan and GimbalHost.settle. The assertion then
        // expects exactly one name, so the G6 advertisement must be dropped entirely.
        GimbalHost.allowScan()
        Ble.instance.startScan()
        GimbalHost.settle()
        Ble.instance.stopScan()
        assertEquals(listOf("FY_Stabilizer_2A3F"), found)
    }
}
