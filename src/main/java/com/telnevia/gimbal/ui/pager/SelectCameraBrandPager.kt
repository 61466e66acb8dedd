/*
 * Shows the presenter's camera brand codes as a two-column grid of logos and passes the tapped
 * brand code back to the presenter. Codes become drawable ids in list order, so a grid position
 * indexes straight back into the brand list.
 */
package com.telnevia.gimbal.ui.pager

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.ConfigureNetworkContract
import com.snail.commons.entity.SolidDrawableBuilder
import com.snail.commons.utils.UiUtils

class SelectCameraBrandPager(
    context: Context,
    view: ConfigureNetworkContract.View,
    presenter: ConfigureNetworkContract.Presenter
) : BaseConfigNetworkPager(context, R.layout.pager_select_camera_brand, view, presenter) {

    init {
        val resIds = ArrayList<Int>()
        val brands = presenter.getCameraBrandList()
        for (brand in brands) {
            // Codes outside 1 to 7 still get an entry of 0, which keeps the drawable list aligned
            // with brands.
            val res = when (brand) {
                1 -> R.drawable.gopro
                2 -> R.drawable.hisilicon
                3 -> R.drawable.sony
                4 -> R.drawable.panasonic
                5 -> R.drawable.canon
                6 -> R.drawable.sjcam
                7 -> R.drawable.xiao_yi
                else -> 0
            }
            resIds.add(res)
        }
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        val adapter = Adapter(resIds)
        recyclerView.adapter = adapter
        // The lambda parameters shadow the outer adapter and view; only position is used, to look
        // up the brand code.
        adapter.setOnItemClickListener { adapter, view, position ->
            presenter.getSupportCameraList(brands[position])
        }
    }

    private inner class Adapter(data: MutableList<Int>) :
        BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_camera_brand, data) {

        override fun convert(helper: BaseViewHolder, item: Int) {
            val bgView = helper.getView<View>(R.id.bgView)
            // Builds a fresh background with 8 dp rounded corners and separate normal and pressed
            // colors on every bind.
            val builder = SolidDrawableBuilder()
            builder.setNormalColor(Color.parseColor("#4C8D8D8D"))
            builder.setPressedColor(Color.parseColor("#388D8D8D"))
            builder.round(UiUtils.dp2pxF(8.0f))
            bgView.background = builder.build()
            helper.getView<ImageView>(R.id.iv).setImageResource(item)
        }
    }
}
