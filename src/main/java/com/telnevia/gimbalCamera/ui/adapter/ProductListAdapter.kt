/*
 * Shows product images in a ListView and opens a tutorial screen for the tapped product. The
 * constructor builds the fixed product list and points each image path into the app's assets. It
 * then attaches itself to the given ListView and installs the click handler. A click packs the
 * product's series and model into an Intent, along with a manual URL and a cache-file path. Both
 * are built from the device language that was read at construction.
 */
package com.telnevia.gimbalCamera.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import com.bumptech.glide.Glide
import com.telnevia.gimbalCamera.MyApplication
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.ui.activity.InstructionTutorialActivity
import com.snail.commons.utils.FileUtils
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder
import java.io.File
import java.util.Locale

class ProductListAdapter(context: Context, lv: ListView) : BaseListAdapter<ProductListAdapter.ProductInfo>(context) {
    // the setting manuals.urlPattern (a system property) points it elsewhere, e.g. at a local server
    private val urlPattern = System.getProperty("manuals.urlPattern",
        "http://www.manuals-host.%s.example/index.php?g=Portal&m=Instructions&a=getData&name=%s")
    private var language: String

    data class ProductInfo(val series: String,
                           val model: String,
                           val fileName: String) {
        var imgPath: String = ""
    }

    private fun getProducts(): ArrayList<ProductInfo> {
        return arrayListOf(
            ProductInfo("VIMBLE", "SmartStabilizer", "smartstabilizer.jpg")
        )
    }

    init {
        // Read once here, so a later locale change is not seen by clicks.
        language = Locale.getDefault().language
        val list = getProducts()
        for (product in list) {
            // Glide loads these asset paths in onBind.
            product.imgPath = "file:///android_asset/skill_products/" + product.fileName
        }
        setItems(list)
        lv.adapter = this
        lv.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val info = getItem(position - 1)
                val intent = Intent(
                    context,
                    InstructionTutorialActivity::class.java
                )
                intent.putExtra("series", info.series)
                intent.putExtra("model", info.model)
                // For "smartstabilizer.jpg" the base name "smartstabilizer" feeds both the URL and
                // the cache file name.
                val fileName: String = FileUtils.getFileNameWithoutSuffix(info.fileName)
                intent.putExtra("url", getInstructionsUrl(language, fileName))
                // With language "en" the path ends in smartstabilizer_en.pdf under the app's cache
                // directory.
                intent.putExtra(
                    "path", File(
                        MyApplication.instance.directoryManager.cacheDir,
                        "${fileName}_$language.pdf"
                    ).absolutePath
                )
                context.startActivity(intent)
            }
    }

    override fun createViewHolder(position: Int): BaseViewHolder<ProductInfo> {
        return object : BaseViewHolder<ProductInfo>() {
            private var ivProduct: ImageView? = null
            /**
             * createView must run before onBind, which uses the ImageView stored here.
             */
            override fun createView(): View {
                val view = View.inflate(context, R.layout.item_product_img_list, null)
                ivProduct = view.findViewById(R.id.ivBg)
                return view
            }

            override fun onBind(item: ProductInfo, position: Int) {
                Glide.with(context)
                    .load(item.imgPath).into(ivProduct!!)
            }
        }
    }

    private fun getInstructionsUrl(language: String, product: String): String {
        // Only Chinese picks "cn". Any other language, e.g. "de", gets "com" and the US locale.
        val isChina = Locale.CHINESE.language == language
        val locale: Locale = if (isChina) Locale.CHINESE else Locale.US
        return String.format(locale, urlPattern, if (isChina) "cn" else "com", product)
    }
}
