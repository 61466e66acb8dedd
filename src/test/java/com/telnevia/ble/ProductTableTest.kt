package com.telnevia.ble

import com.telnevia.ble.entity.FYProduct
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
        manager.configuration.setSearchalbeOnly(FYProduct.Model.SMART_STABILIZER)

        val registry = manager.productConfig!!
        val stabilizer = registry.findProduct("FY_Stabilizer_2A3F")!!
        assertEquals(FYProduct.Model.SMART_STABILIZER, stabilizer.model)
        assertEquals(2, stabilizer.protocolType)
        assertTrue(stabilizer.searchable)
        assertFalse(registry.findProduct("G6_01")!!.searchable)
    }
}
