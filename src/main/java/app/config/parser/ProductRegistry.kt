/*
 * Holds the parsed products by upper-cased name, resolves an advertised Bluetooth name to its
 * product, and sets each product's searchable flag, keeping allSearchable in step with the bulk
 * operations.
 */
package app.config.parser

import com.telnevia.ble.config.SearchableController
import com.telnevia.ble.entity.FYProduct
import java.util.Locale

/**
 * 产品列表，通过[findProduct]查找指定产品， 通过[setSearchalbe]、[setSearchalbeOnly]、[setAllSearchalbeWithout]、[setAllSearchalbe]
 * 等方法可以设置部分型号不进行搜索
 *
 */
class ProductRegistry internal constructor(
    val version: Int, val products: HashMap<String, FYProduct>
) : SearchableController {

    /**
     * True only after setAllSearchalbe; every call that can exclude a model clears it.
     */
    var allSearchable: Boolean = false

    fun findProduct(bluetoothName: String): FYProduct? {
        // Example: "fy abc 2_1A" becomes "FYABC2_1A", then "ABC2_1A", then "ABC2"; only the text
        // after the last underscore is dropped.
        var name = bluetoothName.uppercase(Locale.ENGLISH).replace(" ", "")
        if (name.startsWith("FY_")) {
            name = name.substring(3)
        }
        val idx = name.lastIndexOf("_")
        if (idx != -1) {
            name = name.substring(0, idx)
        }
        return products[name]
    }

    override fun setAllSearchalbe() {
        allSearchable = true
        for (product in products.values) {
            product.searchable = true
        }
    }

    override fun setAllSearchalbeWithout(vararg models: FYProduct.Model) {
        allSearchable = false
        for (product in products.values) {
            // Models are compared by equality of FYProduct.Model, so every product whose model
            // equals a listed one is excluded.
            product.searchable = !models.contains(product.model)
        }
    }

    override fun setSearchalbe(model: FYProduct.Model, searchable: Boolean) {
        if (!searchable) {
            allSearchable = false
        }
        // Enabling one model leaves allSearchable unchanged.
        products[model.bluetoothName.uppercase(Locale.ENGLISH)]?.searchable = searchable
    }

    override fun setSearchalbeOnly(model: FYProduct.Model) {
        allSearchable = false
        for (product in products.values) {
            product.searchable = product.model == model
        }
    }

}
