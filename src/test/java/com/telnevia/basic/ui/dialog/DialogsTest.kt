/*
 * Exercises the dialog classes of the basic module on a plain AppCompatActivity under Robolectric:
 * the load dialog's message, the auto-dismiss controller's lifetime, the list dialogs' choice,
 * check and switch callbacks, the previous/next result chain and the tab dialog. Rows are read
 * through the adapters rather than from laid-out lists. Clicks are simulated with performItemClick
 * or performClick so that each listener's arguments can be asserted.
 */
package com.telnevia.basic.ui.dialog

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.snail.commons.entity.CheckableItem
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder
import com.snail.widget.textview.SwitchButton
import com.telnevia.basic.BaseApplication
import com.telnevia.basic.R
import com.telnevia.basic.interfaces.OnItemCheckedChangeListener
import com.telnevia.basic.model.AutoDismissController
import com.telnevia.basic.model.entity.SimpleString
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.basic.ui.dialog.normal.SingleChoiceDialog
import com.telnevia.basic.ui.dialog.styleable.ArrowListDialog
import com.telnevia.basic.ui.dialog.styleable.SingleChoiseListDialog
import com.telnevia.basic.ui.dialog.styleable.SwitchListDialog
import com.telnevia.basic.ui.dialog.styleable.TabsTitleDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class DialogsTest {
    private lateinit var activity: AppCompatActivity

    /**
     * Wraps each text as a CheckableItem of SimpleString, the item type the list dialogs take.
     */
    private fun items(vararg texts: String) = texts.map { CheckableItem(SimpleString(it)) }

    /**
     * Asks the adapter for a new row with no recycled view, so a row exists even though the
     * ListView was never laid out.
     */
    private fun row(lv: ListView, position: Int): View = lv.adapter.getView(position, null, lv)

    @Before
    fun setUp() {
        // setup drives the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @Test
    fun loadDialogShowsItsMessageOnlyWhenThereIsOne() {
        val dialog = LoadDialog(activity)
        val tvMsg = dialog.getView().findViewById<TextView>(R.id.tvMsg)
        dialog.show()
        assertTrue(dialog.isShowing)
        // The message line stays hidden until setText gives it text.
        assertEquals(View.GONE, tvMsg.visibility)
        dialog.setText("Connecting")
        assertEquals(View.VISIBLE, tvMsg.visibility)
        dialog.dismiss()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun autoDismissControllerIsOnOnlyWhileTheDialogShows() {
        var enabled = false
        // The controller is overridden so that its enable and disable calls flip a local flag the
        // test can watch.
        val dialog = object : AutoDismissDialog(activity, R.layout.dialog_load) {
            override val autoDismissController = object : AutoDismissController() {
                override fun enable() {
                    enabled = true
                }

                override fun disable() {
                    enabled = false
                }
            }
        }
        dialog.show()
        // the dialog hears it is shown once its window is laid out
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(enabled)
        // Pressing back closes the dialog and must also turn the controller off.
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
        assertFalse(enabled)
    }

    @Test
    fun singleChoiceDialogHandsBackTheTappedRow() {
        val dialog = SingleChoiceDialog(activity, items("1080p", "4K"))
        var chosen = -1
        dialog.setOnItemClickListener { _, _, position, _ -> chosen = position }
        dialog.show()
        val lv = dialog.getView().findViewById<ListView>(R.id.lv)
        // performItemClick with position 1 reaches the listener, which records it; the test then
        // checks that row itself and expects only row 1 to be checked.
        lv.performItemClick(row(lv, 1), 1, 1)
        dialog.check(chosen)
        assertEquals(1, chosen)
        assertEquals(listOf(false, true), (lv.adapter as BaseListAdapter<CheckableItem<SimpleString>>).items.map { it.isChecked })
    }

    @Test
    fun singleChoiseListDialogChecksOneRowAndTellsWhich() {
        val dialog = SingleChoiseListDialog<CheckableItem<SimpleString>>(activity, true)
        dialog.setData(items("Off", "3 s", "10 s"))
        var checked = -1
        dialog.setOnItemCheckedListener { checked = it }
        // Row 0 starts checked; tapping row 2 moves the check and reports index 2 both to the
        // listener and through checkedPosition.
        dialog.check(0)
        dialog.show()
        row(dialog.getView().findViewById(R.id.lv), 2).performClick()
        assertEquals(2, checked)
        assertEquals(2, dialog.checkedPosition)
    }

    @Test
    fun switchListDialogReportsTheToggledRow() {
        val dialog = SwitchListDialog<CheckableItem<SimpleString>>(activity, false)
        dialog.setData(items("Beep", "Vibrate"))
        var change: Pair<Boolean, Int>? = null
        dialog.setOnItemCheckedListener(object : OnItemCheckedChangeListener<Boolean> {
            override fun onCheckedChanged(item: Boolean, currentIndex: Int) {
                change = item to currentIndex
            }
        })
        dialog.show()
        val row = row(dialog.getView().findViewById(R.id.lv), 1)
        // Before any toggle, row 1 shows its value in the blue text colour and no change has been
        // reported.
        assertEquals(activity.getColor(R.color.text_color_blue), row.findViewById<TextView>(R.id.tvValue).currentTextColor)
        assertNull(change)
        // Tapping the switch reports its new state together with the row index.
        row.findViewById<SwitchButton>(R.id.switchBtn).performClick()
        assertEquals(true to 1, change)
    }

    @Test
    fun arrowListDialogHandsBackTheTappedRowWithTheGivenColour() {
        val dialog = object : ArrowListDialog<SimpleString>(activity, true) {}
        dialog.setData(listOf(SimpleString("Gimbal"), SimpleString("Camera")))
        // 0xFF00FF00 is a Long literal in Kotlin because it is too large for Int; toInt keeps its
        // 32 bits as the opaque-green ARGB colour, which is then expected on the tapped row.
        dialog.setItemTextColor(0xFF00FF00.toInt())
        var chosen = -1
        dialog.setOnItemClickListener { _, _, position, _ -> chosen = position }
        dialog.show()
        val lv = dialog.getView().findViewById<ListView>(R.id.lv)
        val row = row(lv, 1)
        lv.performItemClick(row, 1, 1)
        assertEquals(1, chosen)
        assertEquals(0xFF00FF00.toInt(), row.findViewById<TextView>(R.id.tvValue).currentTextColor)
    }

    @Test
    fun nextDialogHandsItsResultBackToThePreviousOnlyWhenSet() {
        var got: Bundle? = null
        // The first dialog accepts a result only for request code 7 with a true result.
        val first = object : SingleChoiseListDialog<CheckableItem<SimpleString>>(activity, true) {
            override fun onDialogResult(requestCode: Int, result: Boolean, data: Bundle?) {
                if (requestCode == 7 && result) got = data
            }
        }
        val second = object : SingleChoiseListDialog<CheckableItem<SimpleString>>(activity, true) {
            fun choose() {
                setResult(true, Bundle().apply { putInt("speed", 3) })
                showPrevious()
            }
        }
        first.setData(items("a"))
        second.setData(items("b"))
        first.show()
        // Showing the next dialog hides the first.
        first.showNextForResult(second, 7)
        assertFalse(first.isShowing)
        // Backing out of the second dialog reopens the first without any result, so got stays
        // null.
        second.onBackPressed()
        assertTrue(first.isShowing)
        assertNull(got)
        first.showNextForResult(second, 7)
        // choose sets a true result with a bundle and goes back, so the first dialog sees request
        // 7 and reads speed 3.
        second.choose()
        assertTrue(first.isShowing)
        assertFalse(second.isShowing)
        assertEquals(3, got!!.getInt("speed"))
    }

    @Test
    fun tabsTitleDialogSwitchesTabsAndHandsBackTheTabAndRow() {
        // The anonymous subclass supplies two tabs, Photo with one row and Video with two, and an
        // adapter whose rows are plain TextViews.
        val dialog = object : TabsTitleDialog<SimpleString>(activity) {
            override fun addData(dataList: MutableList<Data>) {
                dataList.add(Data("Photo", listOf(SimpleString("1x"))))
                dataList.add(Data("Video", listOf(SimpleString("30 fps"), SimpleString("60 fps"))))
            }

            override fun getListAdapter(): BaseListAdapter<SimpleString> = object : BaseListAdapter<SimpleString>(context) {
                override fun createViewHolder(position: Int) = object : BaseViewHolder<SimpleString>() {
                    val tv = TextView(context)
                    override fun createView(): View = tv
                    override fun onBind(item: SimpleString, position: Int) {
                        tv.text = item.text
                    }
                }
            }
        }
        var tab = -1
        var clicked = ""
        dialog.onTabCheckedListener = { tab = it }
        dialog.onItemClickListener = object : TabsTitleDialog.OnItemClickListener<SimpleString> {
            override fun onItemClick(tabPosition: Int, tabText: String, itemPosition: Int, items: List<SimpleString>) {
                clicked = "$tabPosition $tabText ${items[itemPosition].text}"
            }
        }
        dialog.show()
        // Idles the main looper so that work posted by show runs before the tab views are counted.
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = dialog.view.findViewById<LinearLayout>(R.id.tabContainer)
        assertEquals(2, tabs.childCount)
        // Tapping the second tab reports index 1 and switches the list to Video's two rows;
        // tapping row 1 then hands back tab 1, its title and the 60 fps item.
        tabs.getChildAt(1).performClick()
        assertEquals(1, tab)
        val lv = dialog.view.findViewById<ListView>(R.id.lv)
        assertEquals(2, lv.adapter.count)
        lv.performItemClick(row(lv, 1), 1, 1)
        assertEquals("1 Video 60 fps", clicked)
    }
}
