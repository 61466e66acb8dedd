/*
 * Builds the media settings screen from a settings bean and the filter list read from assets, then
 * opens the aspect chooser from it. A row is picked on the chooser, and Robolectric's
 * receiveResult hands the chooser's result back to the settings screen before it is confirmed. The
 * bean it returns must carry the new aspect index with the filter fields as they went in.
 */
package com.telnevia.edit

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.telnevia.edit.model.ViFilterBean
import com.telnevia.edit.model.media.ViMediaSettingsBean
import com.telnevia.edit.ui.activity.ViMediaResolutionActivity
import com.telnevia.edit.ui.activity.ViMediaSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.InputStreamReader
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Parses the asset's filter JSON with Gson and copies the filters into an ArrayList, which the
     * intent extra below needs as a Serializable.
     */
    private fun filters(): ArrayList<ViFilterBean.FiltersBean> {
        val reader = InputStreamReader(RuntimeEnvironment.getApplication().assets.open("filter/filter.json"))
        return ArrayList(Gson().fromJson(reader, ViFilterBean::class.java).filters)
    }

    @Test
    fun settingsKeepTheChosenFilterAndTakeANewAspect() {
        // Filter index 2 and aspect index 1 go in; only the aspect is expected to change, to 3.
        val before = ViMediaSettingsBean().apply { filterPosition = 2; filterFxPackageId = "F0002"; resolutionPosition = 1 }
        val intent = Intent().putExtra("mSettingsBean", before).putExtra("mFilters", filters() as Serializable)
        val settings = Robolectric.buildActivity(ViMediaSettingActivity::class.java, intent).setup().get()

        // the aspect screen opens on the current choice and returns the new one
        settings.findViewById<View>(R.id.rl_video_resolution).performClick()
        // nextStartedActivity pops the intent the click started; the same object is passed to
        // receiveResult below so the result matches that request.
        val open = shadowOf(settings).nextStartedActivity
        val aspect = Robolectric.buildActivity(ViMediaResolutionActivity::class.java, open).setup().get()
        val list = aspect.findViewById<RecyclerView>(R.id.recyclerviewResolution).adapter as BaseQuickAdapter<*, *>
        // Row 3 is the aspect the returned bean must carry; the view argument is passed as null.
        list.onItemClickListener.onItemClick(list, null, 3)
        aspect.findViewById<View>(R.id.iv_title_bar_right).performClick()
        // Confirming the chooser must set result code 30, which is then delivered unchanged.
        assertEquals(30, shadowOf(aspect).resultCode)
        shadowOf(settings).receiveResult(open, 30, shadowOf(aspect).resultIntent)

        // confirming without touching the filter keeps it
        settings.findViewById<View>(R.id.iv_title_bar_right).performClick()
        // The confirmed bean comes back under a different key from the one it went in with.
        val after = shadowOf(settings).resultIntent.getSerializableExtra("mediaSettingsBean") as ViMediaSettingsBean
        assertEquals(listOf(2, 3), listOf(after.filterPosition, after.resolutionPosition))
        assertEquals("F0002", after.filterFxPackageId)
    }
}
