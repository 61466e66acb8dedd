/*
 * Sizes the product image and white background of the connected screen to the display and
 * orientation, running the same layout pass on view creation and after each configuration change.
 * Scroll offsets go to the presenter, and the presenter sets the product image through
 * updateProductImageResource.
 */
package com.telnevia.gimbal.ui.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.telnevia.basic.mvp.BaseMvpFragment
import com.telnevia.basic.util.Utils
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.ConnectedContract
import com.telnevia.gimbal.presenter.ConnectedPresenter
import com.snail.commons.utils.UiUtils

class ConnectedFragment : BaseMvpFragment<ConnectedContract.View, ConnectedContract.Presenter>(),
    ConnectedContract.View {

    override fun createPresenter(): ConnectedContract.Presenter {
        return ConnectedPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_connected
    }

    /**
     * Needs the inflated view, since relayoutViews reads every child through requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        relayoutViews()
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    /**
     * Any offset of zero or below notifies the presenter, so repeated scrolls at the rest position
     * notify it again each time.
     */
    override fun onScroll(offsetPersent: Float, offsetDistance: Int) {
        if (offsetPersent <= 0) {
            presenter.onViewVisible()
        }
    }

    override fun updateProductImageResource(resId: Int) {
        requireView().findViewById<ImageView>(R.id.ivProduct).setImageResource(resId)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        relayoutViews()
    }

    private fun relayoutViews() {
        val ivProduct = requireView().findViewById<ImageView>(R.id.ivProduct)
        // Both casts assume the views sit in a FrameLayout; the same params object is edited and
        // assigned back at the end.
        val ivLp = ivProduct.layoutParams as FrameLayout.LayoutParams

        val whiteBg = requireView().findViewById<View>(R.id.whiteBg)
        val whiteBgLp = whiteBg.layoutParams as FrameLayout.LayoutParams
        // Half the screen height; for example, 2340 px gives 1170 px.
        whiteBgLp.height = (UiUtils.getDisplayScreenHeight() * 0.5).toInt()
        requireView().findViewById<View>(R.id.whiteBg).layoutParams = whiteBgLp
        if (Utils.isOrientationPortrait()) {
            ivLp.width = UiUtils.getDisplayScreenWidth()
            // Keeps a 473:454 width-to-height ratio. At a width of 1080 the height is
            // 1080*454/473, which truncates to 1036, with 129 px of side padding.
            ivLp.height = (ivLp.width * 454.0f / 473).toInt()

            val padding = (ivLp.width * 0.12).toInt()
            requireView().findViewById<ImageView>(R.id.ivProduct)
                .setPadding(padding, 0, padding, 0)

            ivLp.topMargin = -UiUtils.dp2px(40.0f)
        } else {
            // Uses the shorter screen side minus 40 dp. At 3x density, 1080 - 120 gives 960 wide,
            // 921 high and 48 px of top and bottom padding.
            ivLp.width =
                Math.min(UiUtils.getDisplayScreenHeight(), UiUtils.getDisplayScreenWidth()) - UiUtils.dp2px(
                    40.0f
                )
            ivLp.height = (ivLp.width * 454.0f / 473).toInt()

            val padding = (ivLp.width * 0.05).toInt()
            requireView().findViewById<ImageView>(R.id.ivProduct)
                .setPadding(0, padding, 0, padding)

            ivLp.topMargin = 0
        }
        requireView().findViewById<ImageView>(R.id.ivProduct).layoutParams = ivLp
    }
}
