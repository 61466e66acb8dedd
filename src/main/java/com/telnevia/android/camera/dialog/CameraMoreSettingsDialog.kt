/*
 * Shows a bottom-sheet dialog with a four-column grid of camera settings: photo timer, beauty,
 * flash, grid lines, HDR, filter and advanced settings. getAdapterData builds a fixed list of
 * titles, dividers and cells, and the span lookup lays it out. Each click updates the tapped
 * holder's icon state, saves the choice to MMKV and posts an EventData on the module event bus for
 * the camera screen. onShow reads the saved values back into the visible holders and starts an
 * orientation listener. onDismiss stops that listener.
 */
package com.telnevia.android.camera.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.android.camera.CameraAdvancedSettingsActivity
import com.telnevia.android.camera.InternalCameraModule
import com.telnevia.android.camera.R
import com.telnevia.android.camera.adapter.MenuRecyclerAdapter
import com.telnevia.android.camera.camera.CameraFeature
import com.telnevia.android.camera.entity.EventData
import com.telnevia.basic.model.OrientationListener
import com.telnevia.basic.util.getMMKV
import com.snail.commons.entity.SolidDrawableBuilder
import com.snail.commons.utils.ImageUtils
import com.snail.commons.utils.Logger
import com.snail.commons.utils.ToastUtils
import com.snail.commons.utils.UiUtils
import com.snail.widget.dialog.BaseDialog
import java.io.Serializable

class CameraMoreSettingsDialog(
  activity: Activity, private val cameraFeature: CameraFeature
) : BaseDialog(activity, R.layout.dialog_camera_more_settings) {

  private val rootMoreSettings = view.findViewById<View>(R.id.rootMoreSettings)
  /**
   * Holds -1 until onShow loads the saved value, then tracks the grid-line level that the next
   * click advances from.
   */
  private var gridLineCount = -1
  private val recyclerViewCameraMode =
    view.findViewById<RecyclerView>(R.id.recyclerCameraMoreSettings)
  private var orientationListener: OrientationListener? = null
  /**
   * Last orientation seen by the listener, so the gravity and rotation are applied only when it
   * changes.
   */
  private var currentRotation = 0
  /**
   * Initialized before adapter because property initializers run in declaration order and the
   * adapter is built from this list.
   */
  private val items = getAdapterData()
  private val adapter = MenuRecyclerAdapter(items)

  init {
    setGravity(Gravity.BOTTOM)
    setOffset(0, UiUtils.dp2px(100f))
    // Width is used for both sides, so the dialog is a square as wide as the screen, raised 100dp
    // above the bottom edge.
    setSize(UiUtils.getDisplayScreenWidth(), UiUtils.getDisplayScreenWidth())
    setAnimation(R.anim.dialog_in_from_bottom)

    rootMoreSettings.background = ImageUtils.createDrawable(Color.BLACK, UiUtils.dp2pxF(5f))

    val layoutManager = GridLayoutManager(context, 4)
    // The grid has four columns, so a span of 4 gives an item a full row. With the list from
    // getAdapterData, the four timer cells fill one row and beauty, flash, grid and HDR fill the
    // next.
    layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
      override fun getSpanSize(position: Int): Int {
        val item = items[position]
        // Category titles (0) and dividers (1) take the whole row, cells (2) one column
        return when (item.type) {
          0 -> 4
          1 -> 4
          2 -> 1
          else -> 1
        }
      }
    }

    recyclerViewCameraMode.layoutManager = layoutManager
    recyclerViewCameraMode.adapter = adapter
    // Title and divider rows are ignored. Only type 2 cells react, and the holders array is looked
    // up by adapter position.
    adapter.onCellClickListener = { position, holders ->
      val item = items[position]
      if (item.type == 2) {
        // Cells 1 to 4 form a single-choice group: handleChecked selects the tapped one and
        // deselects the other three.
        if (item.cell!!.id in 1..4) {
          handleChecked(item.cell.id, holders, 1, 2, 3, 4)
        }

        // Stores the timer length in seconds, so cell 1 means no delay and cells 2, 3 and 4 mean
        // 2, 5 and 10 seconds.
        when (item.cell.id) {
          1 -> {
            getMMKV().encode("mmkv_camera_photo_timer_selected", 0)
          }
          2 -> {
            getMMKV().encode("mmkv_camera_photo_timer_selected", 2)
          }
          3 -> {
            getMMKV().encode("mmkv_camera_photo_timer_selected", 5)
          }
          4 -> {
            getMMKV().encode("mmkv_camera_photo_timer_selected", 10)
          }
        }

        // Later cells are matched by their displayed title, which is a localized string except for
        // the literal "HDR".
        val title = item.cell.title
        if (title == context.getString(R.string.tv_beauty)) {
          // Beauty cannot be turned on at 4K or 8K picture resolution or at "4K 30FPS" video. In
          // those cases only a toast is shown and the saved state does not change.
          if (getMMKV().decodeString("mmkv_picture_resolution", "") == "4K" ||
            getMMKV().decodeString("mmkv_picture_resolution", "") == "8K" ||
            getMMKV().decodeString("mmkv_video_resolution", "") == "4K 30FPS"
          ) {
            ToastUtils.showShort(context.getString(R.string.tv_not_support_beauty))
          } else {
            // Toggles the icon first, then saves and broadcasts that new selected state, so the
            // view, MMKV and listeners all agree.
            holders[position].ivRecyclerItem.isSelected = !holders[position].ivRecyclerItem.isSelected
            getMMKV().encode("mmkv_camera_beauty", holders[position].ivRecyclerItem.isSelected)
            InternalCameraModule.instance.eventBus
              .post(
                EventData(
                  "com.feiyu.beauty", holders[position].ivRecyclerItem.isSelected
                )
              )
          }
        } else if (title == context.getString(R.string.tv_flash)) {
          holders[position].ivRecyclerItem.isSelected = !holders[position].ivRecyclerItem.isSelected
          getMMKV().encode("mmkv_camera_flash_mode", holders[position].ivRecyclerItem.isSelected)
          InternalCameraModule.instance.eventBus
            .post(EventData("com.feiyu.flash_mode_notify", holders[position].ivRecyclerItem.isSelected))
        } else if (title == context.getString(R.string.tv_grid_lines)) {
          Logger.e("GridLines", "   02222 gridLineCount  = $gridLineCount ")
          // Advances the drawable level before the wrap check. Starting from a saved 2, a click
          // shows level 3 and then stores -1. The next click shows level 0 and stores 0, so the
          // levels cycle through 0, 1, 2, 3.
          gridLineCount += 1
          holders[position].ivRecyclerItem.setImageLevel(gridLineCount)
          if (gridLineCount == 3) {
            gridLineCount = -1
          }
          Logger.e("GridLines", "   03333 gridLineCount  = $gridLineCount ")
          getMMKV().encode("mmkv_camera_grid_line_selected", gridLineCount)
          // Only the notification is posted. Receivers must read the stored count from MMKV
          // themselves.
          InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.girdline_notify"))
        } else if (title == "HDR") {
          // On devices without HDR support the click does nothing, with no toast.
          if (cameraFeature.supportedHDR) {
            holders[position].ivRecyclerItem.isSelected = !holders[position].ivRecyclerItem.isSelected
            getMMKV().encode("mmkv_camera_hdr_enabled", holders[position].ivRecyclerItem.isSelected)
            InternalCameraModule.instance.eventBus
              .post(EventData("com.feiyu.hdr_change", holders[position].ivRecyclerItem.isSelected))
          }
        } else if (title == context.getString(R.string.tv_filter)) {
          // The filter can open only when beauty and HDR are both saved as off. The dialog is
          // dismissed before the event is posted so the filter UI is not covered.
          if (!getMMKV().decodeBool("mmkv_camera_beauty", false) &&
            !getMMKV().decodeBool("mmkv_camera_hdr_enabled", false)
          ) {
            dismiss()
            InternalCameraModule.instance.eventBus
              .post(EventData("com.feiyu.camera_filter_notify", 111))
          } else {
            ToastUtils.showShort(context.getString(R.string.tv_filter_open_failed))
          }
        } else if (title == context.getString(R.string.tv_more_settings)) {
          val intent = Intent()
          intent.setClass(context, CameraAdvancedSettingsActivity::class.java)
          // The size lists are attached only when present, so the settings activity must handle
          // the extras being absent.
          if (cameraFeature.showPictureSizes != null) {
            intent.putExtra("picture_sizes", cameraFeature.showPictureSizes as Serializable?)
          }
          if (cameraFeature.showVideoSizes != null) {
            intent.putExtra("video_sizes", cameraFeature.showVideoSizes as Serializable?)
          }
          activity.startActivity(intent)

          dismiss()
        }
      }
    }
  }

  override fun onShow() {
    super.onShow()
    // The listener is created once per dialog instance but started on every show. onDismiss stops
    // it again.
    if (orientationListener == null) {
      orientationListener = object : OrientationListener(activity) {
        override fun onOrientationChanged(orientation: Int) {
          if (orientation != currentRotation) {
            currentRotation = orientation
            // Orientations 90 and 180 move the dialog to the top. Any other value, including 0,
            // keeps it at the bottom.
            when (currentRotation) {
              0 -> {
                setGravity(Gravity.BOTTOM)
              }
              90 -> {
                setGravity(Gravity.TOP)
              }
              180 -> {
                setGravity(Gravity.TOP)
              }
              else -> {
                setGravity(Gravity.BOTTOM)
              }
            }
            // Rotates only the grid, not the dialog window, so icons stay upright when the device
            // turns.
            recyclerViewCameraMode.rotation = currentRotation.toFloat()
          }
        }

      }
    }

    orientationListener!!.start()
    // Set after start so an early callback reporting the current orientation is ignored as
    // unchanged.
    currentRotation = orientationListener!!.currentOrientation
    gridLineCount = getMMKV().decodeInt("mmkv_camera_grid_line_selected", 0)

    // Only holders the adapter has already created are refreshed, by cell id rather than position.
    for (i in 0 until adapter.holders.size()) {
      val holder = adapter.holders.valueAt(i)
      when (holder.getCellId()) {
        1 -> {
          // Timer cells are only set to selected here, never cleared. A holder left selected from
          // an earlier choice keeps its state.
          if (getMMKV().decodeInt("mmkv_camera_photo_timer_selected") == 0) {
            holder.ivRecyclerItem.isSelected = true
          }
        }
        2 -> {
          if (getMMKV().decodeInt("mmkv_camera_photo_timer_selected") == 2) {
            holder.ivRecyclerItem.isSelected = true
          }
        }
        3 -> {
          if (getMMKV().decodeInt("mmkv_camera_photo_timer_selected") == 5) {
            holder.ivRecyclerItem.isSelected = true
          }
        }
        4 -> {
          if (getMMKV().decodeInt("mmkv_camera_photo_timer_selected") == 10) {
            holder.ivRecyclerItem.isSelected = true
          }
        }
        5 -> {
          holder.ivRecyclerItem.isSelected = getMMKV().decodeBool("mmkv_camera_beauty")
        }
        6 -> {
          holder.ivRecyclerItem.isSelected = getMMKV().decodeBool("mmkv_camera_flash_mode")
        }
        7 -> {
          // A stored -1 means the cycle wrapped after level 3, so level 3 is shown.
          if (gridLineCount < 0) {
            holder.ivRecyclerItem.setImageLevel(3)
          } else {
            holder.ivRecyclerItem.setImageLevel(gridLineCount)
          }
          Logger.e("GridLines", "   0111 gridLineCount  = $gridLineCount ")
        }
        8 -> {
          holder.ivRecyclerItem.isSelected = getMMKV().decodeBool("mmkv_camera_hdr_enabled")
        }
      }
    }
  }

  /**
   * Every cell gets its own background from the same builder: gray when normal, white when
   * selected, with 25dp rounded corners.
   */
  private fun getAdapterData(): List<MenuRecyclerAdapter.Item> {
    val builder = SolidDrawableBuilder()
    builder.setNormalColor(ContextCompat.getColor(context, R.color.bg_color_gray))
    builder.setSelectedColor(ContextCompat.getColor(context, R.color.white))
    builder.round(UiUtils.dp2pxF(25f))

    // Item types follow the span lookup in init: 0 is a full-width title, 1 is a full-width
    // divider, and 2 is a single-column cell.
    val items = mutableListOf<MenuRecyclerAdapter.Item>()
    items.add(
      MenuRecyclerAdapter.Item(
        0,
        context.getString(R.string.photo_timer_settings),
        null
      )
    )
    // Timer cells have empty titles, so the click handler identifies them by their ids 1 to 4.
    items.add(
      MenuRecyclerAdapter.Item(
        2, null, MenuRecyclerAdapter.Cell(
          R.drawable.camera_photo_timer_selector,
          "",
          1,
          builder.build()
        )
      )
    )
    items.add(
      MenuRecyclerAdapter.Item(
        2, null, MenuRecyclerAdapter.Cell(
          R.drawable.camera_photo_timer_2s_selector,
          "",
          2,
          builder.build()
        )
      )
    )
    items.add(
      MenuRecyclerAdapter.Item(
        2, null, MenuRecyclerAdapter.Cell(
          R.drawable.camera_photo_timer_5s_selector,
          "",
          3,
          builder.build()
        )
      )
    )
    items.add(
      MenuRecyclerAdapter.Item(
        2, null, MenuRecyclerAdapter.Cell(
          R.drawable.camera_photo_timer_10s_selector,
          "",
          4,
          builder.build()
        )
      )
    )
    // The divider closes the timer row so the next four toggles start on a fresh row.
    items.add(MenuRecyclerAdapter.Item(1, null, null))
    items.add(
      MenuRecyclerAdapter.Item(
        2, null, MenuRecyclerAdapter.Cell(
          R.drawable.camera_beauty_selector,
          context.getString(R.string.tv_beauty),
          5,
          builder.build()
        )
      )
    )
    items.add(
      MenuRecyclerAdapter.Item(
        2, null, MenuRecyclerAdapter.Cell(
          R.drawable.camera_flash_selector,
          context.getString(R.string.tv_flash),
          6,
          builder.build()
        )
      )
    )
    items.add(
      MenuRecyclerAdapter.Item(
        2, null, MenuRecyclerAdapter.Cell(
          R.drawable.camera_grid_line_level,
          context.getString(R.string.tv_grid_lines),
          7,
          builder.build()
        )
      )
    )
    items.add(
      MenuRecyclerAdapter.Item(
        2, null, MenuRecyclerAdapter.Cell(
          R.drawable.camera_hdr_selector,
          "HDR",
          8,
          builder.build()
        )
      )
    )
    items.add(MenuRecyclerAdapter.Item(1, null, null))
    // The filter and more-settings cells use a Cell constructor without an id argument. The click
    // handler finds them by title.
    items.add(
      MenuRecyclerAdapter.Item(
        2, null, MenuRecyclerAdapter.Cell(
          R.drawable.camera_filter_selector,
          context.getString(R.string.tv_filter),
          builder.build()
        )
      )
    )
    items.add(
      MenuRecyclerAdapter.Item(
        2, null, MenuRecyclerAdapter.Cell(
          R.drawable.camera_more_settings_selector,
          context.getString(R.string.tv_more_settings),
          builder.build()
        )
      )
    )
    return items
  }

  /**
   * Items with ids outside ids are left untouched. The matching id gets a selected icon and white
   * text, and the rest of the group gets gray text.
   */
  private fun handleChecked(
    id: Int,
    holders: SparseArray<MenuRecyclerAdapter<MenuRecyclerAdapter.Item>.CellViewHolder>,
    vararg ids: Int
  ) {
    for (i in 0 until holders.size()) {
      val holder = holders.valueAt(i)
      if (ids.contains(holder.getCellId())) {
        if (holder.getCellId() == id) {
          holder.ivRecyclerItem.isSelected = true
          holder.tvRecyclerItem.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
          holder.ivRecyclerItem.isSelected = false
          holder.tvRecyclerItem.setTextColor(ContextCompat.getColor(context, R.color.gray_light))
        }
      }
    }
  }

  override fun onDismiss() {
    // Stopped before the base dismissal so no orientation callback changes the gravity of a
    // closing dialog.
    orientationListener?.stop()
    super.onDismiss()
  }

  private fun checkTextView(root: View, tv: TextView) {
    if (root is ViewGroup) {
      val childCount = root.childCount
      for (i in 0 until childCount) {
        val childAt = root.getChildAt(i)
        if (childAt is TextView) {
          if (tv.id == childAt.id) {
            childAt.setTextColor(ContextCompat.getColor(context, R.color.white))
          } else {
            childAt.setTextColor(ContextCompat.getColor(context, R.color.text_color_gray))
          }
        } else if (childAt is ViewGroup) {
          checkTextView(childAt, tv)
        }
      }
    }
  }

  private fun checkImageView(root: View, iv: ImageView) {
    if (root is ViewGroup) {
      val childCount = root.childCount
      for (i in 0 until childCount) {
        val childAt = root.getChildAt(i)
        if (childAt is ImageView) {
          childAt.isSelected = iv.id == childAt.id
        }
      }
    }
  }
}
